/*
 * Wraps a recognition Barcode so callers can read its location and whether it was recognized, and
 * turns integer symbology constants into display names. For CODE128, QR and DATA_MATRIX the name
 * depends on whether the code carries GS1 data.
 */
package com.belritra.barcodepicker.internal;

import com.belritra.recognition.Barcode;
import com.belritra.recognition.Quadrilateral;

public class Code {

	/**
	 * Set only by the constructor. Both getters dereference it, so a Code built with null throws
	 * NullPointerException on first use.
	 */
	Barcode mCode = null;
	
	/**
	 * Compares sym against each constant from the top, and the first match wins. A value with no
	 * branch, such as SYMBOLOGY_UNKNOWN, gives "UNKNOWN". For example, CODE128 with
	 * isGs1DataCarrier true gives "GS1-128", while UPCA gives "UPC12".
	 */
	public static String symbologyToString(int sym, boolean isGs1DataCarrier)
	{

		return	sym == Barcode.SYMBOLOGY_EAN13 ? "EAN13" :
			sym == Barcode.SYMBOLOGY_EAN8 ? "EAN8" :
			sym == Barcode.SYMBOLOGY_UPCA ? "UPC12" :
			sym == Barcode.SYMBOLOGY_UPCE ? "UPCE" :
			sym == Barcode.SYMBOLOGY_CODE11 ? "CODE11" :
			sym == Barcode.SYMBOLOGY_CODE128 ? (isGs1DataCarrier ? "GS1-128" : "CODE128") :
			sym == Barcode.SYMBOLOGY_CODE39 ? "CODE39" :
			sym == Barcode.SYMBOLOGY_CODE93 ? "CODE93" :
			sym == Barcode.SYMBOLOGY_INTERLEAVED_2_OF_5 ? "ITF" :
			sym == Barcode.SYMBOLOGY_QR ? (isGs1DataCarrier ? "GS1-QR" : "QR") :
			sym == Barcode.SYMBOLOGY_DATA_MATRIX ? (isGs1DataCarrier ? "GS1-DATAMATRIX" : "DATAMATRIX") : 
			sym == Barcode.SYMBOLOGY_MSI_PLESSEY ? "MSI" :
			sym == Barcode.SYMBOLOGY_PDF417 ? "PDF417" :
			sym == Barcode.SYMBOLOGY_GS1_DATABAR ? "GS1-DATABAR" :
			sym == Barcode.SYMBOLOGY_GS1_DATABAR_EXPANDED ? "GS1-DATABAR-EXPANDED" :
			sym == Barcode.SYMBOLOGY_GS1_DATABAR_LIMITED ? "GS1-DATABAR-LIMITED" :
			sym == Barcode.SYMBOLOGY_CODABAR ? "CODABAR" :
			sym == Barcode.SYMBOLOGY_AZTEC ? "AZTEC" :
			sym == Barcode.SYMBOLOGY_MAXICODE ? "MAXICODE" :
			sym == Barcode.SYMBOLOGY_TWO_DIGIT_ADD_ON ? "TWO-DIGIT-ADD-ON" :
			sym == Barcode.SYMBOLOGY_FIVE_DIGIT_ADD_ON ? "FIVE-DIGIT-ADD-ON" :
			"UNKNOWN";
		
	}
	
	public Code( Barcode code )  {
		mCode = code;
	}
	
	
	public Quadrilateral getLocation() {
		return mCode.getLocation();
	}


	public boolean isDecoded() {
		return mCode.isRecognized();
	}

}
