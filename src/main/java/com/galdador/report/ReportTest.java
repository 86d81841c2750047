/*
 * Drives GenReport by hand with generated sample data. Each test fills an RptFile, builds the
 * config and output paths from the two base directories, the type_ suffix and the test number,
 * then runs report. The test3_ methods pass a Connection to GenReport and the test_ methods do
 * not. Some install a one-entry staticHt, and the _10/_11 hook variants name testExtern1_10 in
 * this class as the invoke target. Exceptions are printed and never rethrown.
 */
package com.galdador.report;

import java.sql.Connection;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class ReportTest {
	/**
	 * Config (.cnf) files are read from here. The value ends in a separator because file names are
	 * appended directly.
	 */
	private static String baseCnfPath = "D:\\eltapp\\app\\xxx\\";

	/**
	 * Output (.rpt) files are written here, with the same trailing-separator rule.
	 */
	private static String baseRptPath = "D:\\eltapp\\rpt\\work\\";

	/**
	 * Declares a null connection and calls none of the tests.
	 */
	public static void main(String[] argvs) {

		Connection conn = null;
    }

	/**
	 * Adds 125 groups, one for each i, j, k in 0..4. Each group holds three strings "0i", "0j",
	 * "0k" and then five copies of i*j*k*100, so 1000 values in all. For i=1, j=2, k=3 that is
	 * "01", "02", "03", then 600 five times. The largest value is 4*4*4*100 = 6400.
	 */
	public static void test3_11(Connection conn, String type_) {
		try {
			RptFile rptFile = new RptFile();

			for(int i = 0; i < 5; i++) {
				for(int j = 0; j < 5; j++) {
					for(int k = 0; k < 5; k++) {
						rptFile.add("0" + i);
						rptFile.add("0" + j);
						rptFile.add("0" + k);
						for(int l = 0; l < 5; l++) {
							rptFile.add(i*j*k*100);
						}
					}
				}
			}

			Hashtable ht = new Hashtable();
			ht.put("TD1", "這是自定變數");

			// With type_ "A" the config name becomes baseCnfPath + "xxxA_11.cnf" and the output
			// becomes baseRptPath + "xxxA_11.rpt".
			GenReport report = new GenReport(conn, baseCnfPath + "xxx" + type_ + "_11.cnf", baseRptPath + "xxx" + type_ + "_11.rpt");

			// Replaces the report's static table with one holding only the TD1 entry.
			report.rpt.staticHt = ht;

			// Class and method name for the report's hook, pointing at testExtern1_10 below.
			report.rpt.invokeClassName = "com.galdador.report.ReportTest";
			report.rpt.invokeMethodName = "testExtern1_10";

			report.report(rptFile);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

	/**
	 * Same data and static table as test3_11, but with no hook, using the _10 files.
	 */
	public static void test3_10(Connection conn, String type_) {
		try {
			RptFile rptFile = new RptFile();

			for(int i = 0; i < 5; i++) {
				for(int j = 0; j < 5; j++) {
					for(int k = 0; k < 5; k++) {
						rptFile.add("0" + i);
						rptFile.add("0" + j);
						rptFile.add("0" + k);
						for(int l = 0; l < 5; l++) {
							rptFile.add(i*j*k*100);
						}
					}
				}
			}

			Hashtable ht = new Hashtable();
			ht.put("TD1", "這是自定變數");

			GenReport report = new GenReport(conn, baseCnfPath + "xxx" + type_ + "_10.cnf", baseRptPath + "xxx" + type_ + "_10.rpt");

			report.rpt.staticHt = ht;

			report.report(rptFile);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

	/**
	 * Same as test3_10 but with the _9 files.
	 */
	public static void test3_9(Connection conn, String type_) {
		try {
			RptFile rptFile = new RptFile();

			for(int i = 0; i < 5; i++) {
				for(int j = 0; j < 5; j++) {
					for(int k = 0; k < 5; k++) {
						rptFile.add("0" + i);
						rptFile.add("0" + j);
						rptFile.add("0" + k);
						for(int l = 0; l < 5; l++) {
							rptFile.add(i*j*k*100);
						}
					}
				}
			}

			Hashtable ht = new Hashtable();
			ht.put("TD1", "這是自定變數");

			GenReport report = new GenReport(conn, baseCnfPath + "xxx" + type_ + "_9.cnf", baseRptPath + "xxx" + type_ + "_9.rpt");

			report.rpt.staticHt = ht;

			report.report(rptFile);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

	/**
	 * Same as test3_10 but with the _8 files.
	 */
	public static void test3_8(Connection conn, String type_) {
		try {

			RptFile rptFile = new RptFile();

			for(int i = 0; i < 5; i++) {
				for(int j = 0; j < 5; j++) {
					for(int k = 0; k < 5; k++) {
						rptFile.add("0" + i);
						rptFile.add("0" + j);
						rptFile.add("0" + k);
						for(int l = 0; l < 5; l++) {
							rptFile.add(i*j*k*100);
						}
					}
				}
			}

			Hashtable ht = new Hashtable();
			ht.put("TD1", "這是自定變數");

			GenReport report = new GenReport(conn, baseCnfPath + "xxx" + type_ + "_8.cnf", baseRptPath + "xxx" + type_ + "_8.rpt");

			report.rpt.staticHt = ht;

			report.report(rptFile);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

	/**
	 * Adds 50 rows of five values, 250 in all: i, then i*k*100 for k 0..3, each repeated 10 times
	 * per i. For i=2 every row is 2, 0, 200, 400, 600.
	 */
	public static void test3_7(Connection conn, String type_) {
		try {
			RptFile rptFile = new RptFile();

			for(int i = 0; i < 5; i++) {
				for(int j = 0; j < 10; j++) {
					rptFile.add(i);
					for(int k = 0; k < 4; k++) {
						rptFile.add(i*k*100);
					}
				}
			}

			Hashtable ht = new Hashtable();
			ht.put("TD1", "這是自定變數");

			GenReport report = new GenReport(conn, baseCnfPath + "xxx" + type_ + "_7.cnf", baseRptPath + "xxx" + type_ + "_7.rpt");

			report.rpt.staticHt = ht;

			report.report(rptFile);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

	/**
	 * Same data and static table as test3_7, with the _6 files.
	 */
	public static void test3_6(Connection conn, String type_) {
		try {
			RptFile rptFile = new RptFile();

			for(int i = 0; i < 5; i++) {
				for(int j = 0; j < 10; j++) {
					rptFile.add(i);
					for(int k = 0; k < 4; k++) {
						rptFile.add(i*k*100);
					}
				}
			}

			Hashtable ht = new Hashtable();
			ht.put("TD1", "這是自定變數");

			GenReport report = new GenReport(conn, baseCnfPath + "xxx" + type_ + "_6.cnf", baseRptPath + "xxx" + type_ + "_6.rpt");

			report.rpt.staticHt = ht;

			report.report(rptFile);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

	/**
	 * Same as test3_7 with the _5 files.
	 */
	public static void test3_5(Connection conn, String type_) {
		try {
			RptFile rptFile = new RptFile();

			for(int i = 0; i < 5; i++) {
				for(int j = 0; j < 10; j++) {
					rptFile.add(i);
					for(int k = 0; k < 4; k++) {
						rptFile.add(i*k*100);
					}
				}
			}

			Hashtable ht = new Hashtable();
			ht.put("TD1", "這是自定變數");

			GenReport report = new GenReport(conn, baseCnfPath + "xxx" + type_ + "_5.cnf", baseRptPath + "xxx" + type_ + "_5.rpt");

			report.rpt.staticHt = ht;

			report.report(rptFile);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

	/**
	 * Same data as test3_7 but with no static table, using the _4 files.
	 */
	public static void test3_4(Connection conn, String type_) {
		try {
			RptFile rptFile = new RptFile();

			for(int i = 0; i < 5; i++) {
				for(int j = 0; j < 10; j++) {
					rptFile.add(i);
					for(int k = 0; k < 4; k++) {
						rptFile.add(i*k*100);
					}
				}
			}

			GenReport report = new GenReport(conn, baseCnfPath + "xxx" + type_ + "_4.cnf", baseRptPath + "xxx" + type_ + "_4.rpt");

			report.report(rptFile);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

	/**
	 * Same as test3_4 with the _3 files.
	 */
	public static void test3_3(Connection conn, String type_) {
		try {
			RptFile rptFile = new RptFile();

			for(int i = 0; i < 5; i++) {
				for(int j = 0; j < 10; j++) {
					rptFile.add(i);
					for(int k = 0; k < 4; k++) {
						rptFile.add(i*k*100);
					}
				}
			}

			GenReport report = new GenReport(conn, baseCnfPath + "xxx" + type_ + "_3.cnf", baseRptPath + "xxx" + type_ + "_3.rpt");

			report.report(rptFile);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

	/**
	 * Same as test3_4 with the _2 files.
	 */
	public static void test3_2(Connection conn, String type_) {
		try {
			RptFile rptFile = new RptFile();

			for(int i = 0; i < 5; i++) {
				for(int j = 0; j < 10; j++) {
					rptFile.add(i);
					for(int k = 0; k < 4; k++) {
						rptFile.add(i*k*100);
					}
				}
			}

			GenReport report = new GenReport(conn, baseCnfPath + "xxx" + type_ + "_2.cnf", baseRptPath + "xxx" + type_ + "_2.rpt");

			report.report(rptFile);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

	/**
	 * Same as test3_4 with the _1 files.
	 */
	public static void test3_1(Connection conn, String type_) {
		try {
			RptFile rptFile = new RptFile();

			for(int i = 0; i < 5; i++) {
				for(int j = 0; j < 10; j++) {
					rptFile.add(i);
					for(int k = 0; k < 4; k++) {
						rptFile.add(i*k*100);
					}
				}
			}

			GenReport report = new GenReport(conn, baseCnfPath + "xxx" + type_ + "_1.cnf", baseRptPath + "xxx" + type_ + "_1.rpt");

			report.report(rptFile);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

	/**
	 * Updates the table in place. For each prefix C1, C2, C3, TC and PC it parses the _T4 entry as
	 * a double and stores ten times it as a string under _T5, so "12.5" becomes "125.0". A missing
	 * _T4 key throws NullPointerException and a non-numeric one throws NumberFormatException, and
	 * neither is caught here.
	 */
	public static void testExtern1_10(Hashtable countHash) {
		double tmpNumber = 0;

		tmpNumber = Double.parseDouble(countHash.get("C1_T4").toString());
		countHash.put("C1_T5", Double.toString(tmpNumber * 10));

		tmpNumber = Double.parseDouble(countHash.get("C2_T4").toString());
		countHash.put("C2_T5", Double.toString(tmpNumber * 10));

		tmpNumber = Double.parseDouble(countHash.get("C3_T4").toString());
		countHash.put("C3_T5", Double.toString(tmpNumber * 10));

		tmpNumber = Double.parseDouble(countHash.get("TC_T4").toString());
		countHash.put("TC_T5", Double.toString(tmpNumber * 10));

		tmpNumber = Double.parseDouble(countHash.get("PC_T4").toString());
		countHash.put("PC_T5", Double.toString(tmpNumber * 10));
	}

	/**
	 * Same layout as test3_11 but built without a connection, and the fourth value of each group
	 * is the string "100".
	 */
	public static void test_10(String type_) {
		try {
			RptFile rptFile = new RptFile();

			for(int i = 0; i < 5; i++) {
				for(int j = 0; j < 5; j++) {
					for(int k = 0; k < 5; k++) {
						rptFile.add("0" + i);
						rptFile.add("0" + j);
						rptFile.add("0" + k);
						for(int l = 0; l < 5; l++) {
							// For i=1, j=1, k=2 the values after the keys are 200, 200, 200,
							// "100", 200.
							if (l == 3) {
								rptFile.add("100");
							}
							else {
								rptFile.add(i*j*k*100);
							}
						}
					}
				}
			}

			Hashtable ht = new Hashtable();
			ht.put("TD1", "這是自定變數");

			GenReport report = new GenReport(baseCnfPath + "xxx" + type_ + "_10.cnf", baseRptPath + "xxx" + type_ + "_10.rpt");

			report.rpt.staticHt = ht;

			report.rpt.invokeClassName = "com.galdador.report.ReportTest";
			report.rpt.invokeMethodName = "testExtern1_10";

			report.report(rptFile);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

	/**
	 * Same data as test_10 with the static table and the _9 files, but no hook.
	 */
	public static void test_9(String type_) {
		try {
			RptFile rptFile = new RptFile();

			for(int i = 0; i < 5; i++) {
				for(int j = 0; j < 5; j++) {
					for(int k = 0; k < 5; k++) {
						rptFile.add("0" + i);
						rptFile.add("0" + j);
						rptFile.add("0" + k);
						for(int l = 0; l < 5; l++) {
							if (l == 3) {
								rptFile.add("100");
							}
							else {
								rptFile.add(i*j*k*100);
							}
						}
					}
				}
			}

			Hashtable ht = new Hashtable();
			ht.put("TD1", "這是自定變數");

			GenReport report = new GenReport(baseCnfPath + "xxx" + type_ + "_9.cnf", baseRptPath + "xxx" + type_ + "_9.rpt");

			report.rpt.staticHt = ht;

			report.report(rptFile);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

	/**
	 * Same as test_9 with the _8 files.
	 */
	public static void test_8(String type_) {
		try {
			RptFile rptFile = new RptFile();

			for(int i = 0; i < 5; i++) {
				for(int j = 0; j < 5; j++) {
					for(int k = 0; k < 5; k++) {
						rptFile.add("0" + i);
						rptFile.add("0" + j);
						rptFile.add("0" + k);
						for(int l = 0; l < 5; l++) {
							if (l == 3) {
								rptFile.add("100");
							}
							else {
								rptFile.add(i*j*k*100);
							}
						}
					}
				}
			}

			Hashtable ht = new Hashtable();
			ht.put("TD1", "這是自定變數");

			GenReport report = new GenReport(baseCnfPath + "xxx" + type_ + "_8.cnf", baseRptPath + "xxx" + type_ + "_8.rpt");

			report.rpt.staticHt = ht;

			report.report(rptFile);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

	/**
	 * Same data as test3_8 with the _7 files. It then prints each group page number.
	 */
	public static void test_7(String type_) {
		try {
			RptFile rptFile = new RptFile();

			for(int i = 0; i < 5; i++) {
				for(int j = 0; j < 5; j++) {
					for(int k = 0; k < 5; k++) {
						rptFile.add("0" + i);
						rptFile.add("0" + j);
						rptFile.add("0" + k);
						for(int l = 0; l < 5; l++) {
							rptFile.add(i*j*k*100);
						}
					}
				}
			}

			Hashtable ht = new Hashtable();
			ht.put("TD1", "這是自定變數");

			GenReport report = new GenReport(baseCnfPath + "xxx" + type_ + "_7.cnf", baseRptPath + "xxx" + type_ + "_7.rpt");

			report.rpt.staticHt = ht;

			report.report(rptFile);

			List vt = report.getGroupPageNumber();

			for (int i = 0; i < vt.size(); i++) {
				// The cast needs getGroupPageNumber to return a Vector. Any other List throws
				// ClassCastException, which the catch below prints.
				System.out.println("SS --> " + ((Vector) vt).elementAt(i).toString());
			}
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

	/**
	 * Adds 500 values i*j*100 for i in 0..99 and j in 0..4, ranging from 0 to 99*4*100 = 39600,
	 * and sets the static table.
	 */
	public static void test_6(String type_) {
		try {
			RptFile rptFile = new RptFile();

			for(int i = 0; i < 100; i++) {
				for(int j = 0; j < 5; j++) {
					rptFile.add(i*j*100);
				}
			}

			Hashtable ht = new Hashtable();
			ht.put("TD1", "這是自定變數");

			GenReport report = new GenReport(baseCnfPath + "xxx" + type_ + "_6.cnf", baseRptPath + "xxx" + type_ + "_6.rpt");

			report.rpt.staticHt = ht;

			report.report(rptFile);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

	/**
	 * Same data as test_6 but with no static table, using the _5 files.
	 */
	public static void test_5(String type_) {
		try {
			RptFile rptFile = new RptFile();

			for(int i = 0; i < 100; i++) {
				for(int j = 0; j < 5; j++) {
					rptFile.add(i*j*100);
				}
			}

			GenReport report = new GenReport(baseCnfPath + "xxx" + type_ + "_5.cnf", baseRptPath + "xxx" + type_ + "_5.rpt");

			report.report(rptFile);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

	/**
	 * Same as test_5 with the _4 files.
	 */
	public static void test_4(String type_) {
		try {
			RptFile rptFile = new RptFile();

			for(int i = 0; i < 100; i++) {
				for(int j = 0; j < 5; j++) {
					rptFile.add(i*j*100);
				}
			}

			GenReport report = new GenReport(baseCnfPath + "xxx" + type_ + "_4.cnf", baseRptPath + "xxx" + type_ + "_4.rpt");

			report.report(rptFile);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

	/**
	 * Same as test_5 with the _3 files.
	 */
	public static void test_3(String type_) {
		try {
			RptFile rptFile = new RptFile();

			for(int i = 0; i < 100; i++) {
				for(int j = 0; j < 5; j++) {
					rptFile.add(i*j*100);
				}
			}

			GenReport report = new GenReport(baseCnfPath + "xxx" + type_ + "_3.cnf", baseRptPath + "xxx" + type_ + "_3.rpt");

			report.report(rptFile);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

	/**
	 * Same as test_5 with the _2 files.
	 */
	public static void test_2(String type_) {
		try {
			RptFile rptFile = new RptFile();

			for(int i = 0; i < 100; i++) {
				for(int j = 0; j < 5; j++) {
					rptFile.add(i*j*100);
				}
			}

			GenReport report = new GenReport(baseCnfPath + "xxx" + type_ + "_2.cnf", baseRptPath + "xxx" + type_ + "_2.rpt");

			report.report(rptFile);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

	/**
	 * Adds 500 strings made by joining i and j, so i=12, j=3 gives "123" and i=0, j=4 gives "04".
	 */
	public static void test_1(String type_) {
		try {
			RptFile rptFile = new RptFile();

			for(int i = 0; i < 100; i++) {
				for(int j = 0; j < 5; j++) {
					rptFile.add(i + "" + j);
				}
			}

			GenReport report = new GenReport(baseCnfPath + "xxx" + type_ + "_1.cnf", baseRptPath + "xxx" + type_ + "_1.rpt");

			report.report(rptFile);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
