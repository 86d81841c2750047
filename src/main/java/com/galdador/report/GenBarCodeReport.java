/*
 * Hooks into GenReport's processing through processExtendMethod and uses the inherited rpt and rs.
 * For each current record that rpt.checkNeedDraw accepts, it encodes the record's EMPLOYEEID as a
 * Code39 barcode and writes it as a JPEG named after that id into a fixed directory.
 */
package com.galdador.report;

import java.io.FileOutputStream;
import java.sql.Connection;

import net.sourceforge.barbecue.Barcode;
import net.sourceforge.barbecue.BarcodeFactory;
import net.sourceforge.barbecue.BarcodeImageHandler;

/**
 * <p>Description: writes a Code39 barcode image for each drawn employee record</p>
 */
public class GenBarCodeReport extends GenReport {


  /** class name **/
  private static String className = "com.galdador.report.GenBarCodeReport";

  public GenBarCodeReport(Connection conn, String IniFile, String lastRptDefPath) throws Exception {
    super(conn, IniFile, lastRptDefPath);
  }

  public GenBarCodeReport(String IniFile, String lastRptDefPath) throws Exception {
    super(IniFile, lastRptDefPath);
  }

  @Override
  public void processExtendMethod() throws Exception {
    Barcode barcode = null;
    FileOutputStream os = null;
    try {
      if (rpt.checkNeedDraw(rpt))
      {
        barcode = BarcodeFactory.createCode39(rs.getString("EMPLOYEEID"),false);
        barcode.setBarWidth(2);
        barcode.setBarHeight(30) ;
        // An existing file with the same id is overwritten.
        os = new FileOutputStream("D:\\barcode\\"+ rs.getString("EMPLOYEEID") + ".jpg") ;
        BarcodeImageHandler.writeJPEG(barcode , os) ;
        os.close() ;
      }
    }
    catch (Exception err) {
      // Only the class name and the original exception text are kept; the original stack trace is
      // lost.
      throw new Exception(className + ".processExtendMethod Exception: \r\n" + err.toString());
    }
    finally {
      barcode = null;
      // Closes the stream if writeJPEG threw before the close inside the try; closing a
      // FileOutputStream a second time does nothing.
      if (os != null) os.close();
      os = null;
    }
  }

}
