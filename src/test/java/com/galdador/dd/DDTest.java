/*
 * Tests the data dictionary. Spreadsheet parsers turn .xls sheets into DDObject maps, outputers
 * write those maps as JSON, and DDManager merges program and field definitions and serves them to
 * DDValidationManager, which writes form validation script. xls builds workbooks, json reads an
 * outputer's file back, and process drives a parser and an outputer through DDParserManager.
 * DDManager is one shared instance, so programs loaded in one test stay loaded for the others.
 */
package com.galdador.dd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

import com.galdador.dd.bean.DDField;
import com.galdador.dd.bean.DDObject;
import com.galdador.dd.impl.DDCodeGenJsonOutputerImpl;
import com.galdador.dd.impl.DDFieldJxlParserImpl;
import com.galdador.dd.impl.DDJsonLoaderImpl;
import com.galdador.dd.impl.DDObjectJxlParser2Impl;
import com.galdador.dd.impl.DDObjectJxlParserImpl;
import com.galdador.dd.impl.DDValidateJsonOutputerImpl;
import com.galdador.dd.impl.UiValidateJxlParserImpl;
import com.google.gson.Gson;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

public class DDTest {

	private static final File DIR = new File("target/dd");

	/** An .xls with one sheet a name, each sheet's rows given as "|"-separated cells. */
	private static File xls(String name, Object... sheets) throws Exception {
		DIR.mkdirs();
		File file = new File(DIR, name);
		WritableWorkbook book = Workbook.createWorkbook(file);
		// sheets alternates a sheet name with its rows, so s steps by two and s/2 is the sheet
		// index.
		for (int s = 0; s < sheets.length; s += 2) {
			WritableSheet sheet = book.createSheet((String) sheets[s], s / 2);
			String[] rows = (String[]) sheets[s + 1];
			for (int r = 0; r < rows.length; r++) {
				String[] cells = rows[r].split("\\|");
				// A row with fewer cells leaves its remaining columns blank.
				for (int c = 0; c < cells.length; c++) {
					sheet.addCell(new Label(c, r, cells[c]));
				}
			}
		}
		// write must come before close, or the workbook is not saved.
		book.write();
		book.close();
		return file;
	}

	private static Map json(File file) throws Exception {
		// Gson reads JSON objects as maps, so toString shows the nested structure for comparison.
		return new Gson().fromJson(FileUtils.readFileToString(file, "UTF-8"), Map.class);
	}

	private static void process(DDParser parser, DDParserOutputer outputer) {
		DDParserManager manager = DDParserManager.createInstance();
		manager.setParse(parser);
		manager.setOutputer(outputer);
		manager.startProcess();
	}

	@Test
	public void fieldSheetToCodeGenJson() throws Exception {
		// Bracketed headers such as [NOTE] are dropped, the code 'NM ' is trimmed to NM, and a
		// missing COLUMN_LEN becomes empty; ddMap is keyed by COLUMN_CD.
		File xls = xls("field.xls", "UI_DD", new String[] {"COLUMN_CD|COLUMN_NM|[NOTE]|COLUMN_LEN", "ID|代號|x|10", "NM |名稱"});
		File out = new File(DIR, "DDField.json");
		process(new DDFieldJxlParserImpl(xls), new DDCodeGenJsonOutputerImpl(out));
		assertEquals("{ID={COLUMN_CD=ID, COLUMN_NM=代號, COLUMN_LEN=10}, NM={COLUMN_CD=NM, COLUMN_NM=名稱, COLUMN_LEN=}}",
				json(out).get("ddMap").toString());
	}

	@Test
	public void programScreenFieldSheetsToValidateJson() throws Exception {
		File xls = xls("p2.xls", "Program", new String[] {"PROGRAM_CD|PROGRAM_NM", "XYZ001|測試"},
				"Screen", new String[] {"SCREEN_CD|BLOCK_NM|NOTE", "S01|B1|x"},
				"Field", new String[] {"SCREEN_CD|BLOCK_NM|COLUMN_CD|REQUIRE|COLUMN_NM", "S01|B1|ID|Y|代號", "S01|B1|NM"});
		File out = new File(DIR, "xyz001.validate.json");
		// Screens and blocks are keyed screen_block (S01_B1). NOTE is dropped from the screen row,
		// field rows keep only COLUMN_CD and REQUIRE, and a blank REQUIRE is left out, not set to
		// empty.
		process(new DDObjectJxlParser2Impl(xls), new DDValidateJsonOutputerImpl(out));
		Map doc = json(out);
		assertEquals("{PROGRAM_CD=XYZ001, PROGRAM_NM=測試}", doc.get("programMap").toString());
		assertEquals("{S01_B1={SCREEN_CD=S01, BLOCK_NM=B1}}", doc.get("screenBlockMap").toString());
		assertEquals("{S01_B1=[{COLUMN_CD=ID, REQUIRE=Y}, {COLUMN_CD=NM}]}", doc.get("blockFieldMap").toString());
	}

	@Test
	public void basicScreenAndScreenSheets() throws Exception {
		File xls = xls("p1.xls", "Basic", new String[] {"PROGRAM_CD", "XYZ002"},
				"Screen", new String[] {"SCREEN_CD|BLOCK_NM", "S01|B1"},
				"B1", new String[] {"COLUMN_CD|REQUIRE", "ID|Y", "NM"});
		// Both parsers read the Basic/Screen/per-block layout the same way: blocks are keyed by
		// block name alone, and a missing REQUIRE becomes empty.
		for (DDParser parser : new DDParser[] {new DDObjectJxlParserImpl(xls), new UiValidateJxlParserImpl(xls)}) {
			DDObject dd = (DDObject) parser.parser();
			assertEquals("{PROGRAM_CD=XYZ002}", dd.getProgramMap().toString());
			assertEquals("{B1={SCREEN_CD=S01, BLOCK_NM=B1}}", dd.getScreenBlockMap().toString());
			assertEquals("{B1=[{COLUMN_CD=ID, REQUIRE=Y}, {COLUMN_CD=NM, REQUIRE=}]}", dd.getBlockFieldMap().toString());
		}
	}

	/**
	 * Builds screen S01 with blocks B1 and B2, each holding one required field, FB1 or FB2.
	 */
	private static DDObject program(String code) {
		DDObject dd = new DDObject();
		dd.getProgramMap().put("PROGRAM_CD", code);
		for (String block : new String[] {"B1", "B2"}) {
			Map<String, String> sb = new HashMap<String, String>();
			sb.put("SCREEN_CD", "S01");
			sb.put("BLOCK_NM", block);
			dd.getScreenBlockMap().put("S01_" + block, sb);
			Map<String, String> field = new HashMap<String, String>();
			field.put("COLUMN_CD", "F" + block);
			field.put("REQUIRE", "Y");
			dd.getBlockFieldMap().put("S01_" + block, Arrays.asList(field));
		}
		return dd;
	}

	private static File write(File file, Object obj) throws Exception {
		file.getParentFile().mkdirs();
		FileUtils.writeStringToFile(file, new Gson().toJson(obj), "UTF-8");
		return file;
	}

	@Test
	public void managerMergesFieldsUnderBlocksAndLoadsOnDemand() throws Exception {
		DDObject fields = new DDObject();
		Map<String, String> def = new HashMap<String, String>();
		def.put("COLUMN_CD", "FB1");
		def.put("COLUMN_NM", "欄一");
		def.put("REQUIRE", "N");
		fields.getDdMap().put("FB1", def);
		DDManager dd = DDManager.getInstance();
		// Field definitions are loaded before the program, so FB1 in block B1 picks up COLUMN_NM
		// from the definition while the block's REQUIRE=Y overrides the definition's N.
		dd.loadDDField(new DDJsonLoaderImpl(write(new File(DIR, "fields.json"), fields)));
		dd.loadDDObject(new DDJsonLoaderImpl(write(new File(DIR, "mgr001.json"), program("MGR001"))));

		assertEquals("MGR001", dd.getProgram("MGR001").get("PROGRAM_CD"));
		List<DDField> b1 = dd.getDDField("MGR001", "S01", "B1");
		assertEquals(1, b1.size());
		assertEquals("欄一", b1.get(0).get("COLUMN_NM"));
		assertEquals(b1.get(0), dd.getDDField("MGR001", "S01", "B1").get(0));
		assertEquals("Y", b1.get(0).get("REQUIRE"));
		// A null block returns the fields of every block on the screen, two here.
		assertEquals(2, dd.getDDField("MGR001", "S01", null).size());
		assertEquals(Arrays.asList("S01"), dd.getScreenNames("MGR001"));
		assertEquals("[B1, B2]", dd.getBlock("MGR001", "S01").keySet().toString());

		// A program that is not loaded is read on demand from dd/<code in lower
		// case>.validate.json under web.realPath.root; NOP001 has no file, so it gives no fields
		// and an empty program map.
		write(new File(System.getProperty("web.realPath.root") + "/dd/dem001.validate.json"), program("DEM001"));
		assertEquals(0, dd.getDDField("NOP001", "S01", null).size());
		assertEquals(2, dd.getDDField("DEM001", "S01", null).size());
		assertTrue(dd.getProgram("NOP001").isEmpty());
	}

	@Test
	public void validationScriptLines() throws Exception {
		DDObject dd = program("VAL001");
		Map<String, String> f = dd.getBlockFieldMap().get("S01_B1").get(0);
		// COLUMN_LEN 10 with COLUMN_DOT 2 gives 'M',11 and 'S',11 and the trailing '10.2'; FB2 has
		// no dot and gets 5 and '5'.
		f.put("COLUMN_NM", "金額");
		f.put("COLUMN_LEN", "10");
		f.put("COLUMN_DOT", "2");
		f.put("DD_TYPE", "N3");
		f.put("READONLY", "Y");
		f.put("DISABLED", "Y");
		f.put("AUTOTAB", "Y");
		f.put("DEFAULT_VAL", "0");
		Map<String, String> g = dd.getBlockFieldMap().get("S01_B2").get(0);
		// In the script REQUIRE Y becomes 1 and P becomes 2; the Y flags READONLY, DISABLED and
		// AUTOTAB become 1, with AUTOTAB named AT and DEFAULT_VAL named V.
		g.put("REQUIRE", "P");
		g.put("COLUMN_LEN", "5");
		g.put("DD_TYPE", "Z");
		// loadDD registers the object directly, without a loader file.
		DDManager.getInstance().loadDD(dd);
		DDValidationManager v = DDValidationManager.getInstance();
		assertEquals("iniFormSet(document.B1.FB1,'CNAME', '金額','M',11,'S',11,'REQUIRE',1,'READONLY',1,'DISABLED',1,'AT',1,"
				+ "'V','0','DD_TYPE','N3','10.2');\n", v.genHtmlDDValidation("VAL001", "S01", "B1"));
		// The four-argument form names the form (form1); the three-argument form uses the block
		// name, giving document.B1.
		assertEquals("iniFormSet(document.form1.FB2,'M',5,'S',5,'REQUIRE',2,'DD_TYPE','Z','5');\n",
				v.genHtmlDDValidation("VAL001", "S01", "B2", "form1"));
	}
}
