/*
 * Translates the interface's enum symbologies into the integer Barcode constants that
 * Code.symbologyToString turns back into names.
 */
package com.belritra.barcodepicker.internal;

import com.zenberix.scanditsdk.interfaces.BelritraSDK;
import com.belritra.recognition.Barcode;

public class ScanSettingsHelper {
	
	/**
	 * Each enum case maps to exactly one Barcode constant. Names do not always round-trip through
	 * symbologyToString: UPC12 becomes SYMBOLOGY_UPCA and is shown as "UPC12" again, but
	 * MSI_PLESSEY is shown as "MSI". A null sym throws NullPointerException, because switching on
	 * a null enum does.
	 */
	public static int oldToNewSymbology(BelritraSDK.Symbology sym)
	{
	int symbology ;
	switch( sym )
	{
	case EAN13:  symbology = Barcode.SYMBOLOGY_EAN13; break;
	case UPC12:  symbology = Barcode.SYMBOLOGY_UPCA; break;
	case UPCE:   symbology = Barcode.SYMBOLOGY_UPCE; break;
	case CODE39: symbology = Barcode.SYMBOLOGY_CODE39; break;
	case PDF417: symbology = Barcode.SYMBOLOGY_PDF417; break;
	case DATAMATRIX: symbology = Barcode.SYMBOLOGY_DATA_MATRIX; break;
	case QR: symbology = Barcode.SYMBOLOGY_QR; break;
	case ITF: symbology = Barcode.SYMBOLOGY_INTERLEAVED_2_OF_5; break;
	case CODE11: symbology = Barcode.SYMBOLOGY_CODE11; break;
	case CODE128: symbology = Barcode.SYMBOLOGY_CODE128; break;
	case CODE93: symbology = Barcode.SYMBOLOGY_CODE93; break; 
	case MSI_PLESSEY: symbology = Barcode.SYMBOLOGY_MSI_PLESSEY; break;
	case GS1_DATABAR: symbology = Barcode.SYMBOLOGY_GS1_DATABAR; break;
	case GS1_DATABAR_EXPANDED: symbology = Barcode.SYMBOLOGY_GS1_DATABAR_EXPANDED; break;
	case GS1_DATABAR_LIMITED: symbology = Barcode.SYMBOLOGY_GS1_DATABAR_LIMITED; break;
	case CODABAR: symbology = Barcode.SYMBOLOGY_CODABAR; break;
	case EAN8: symbology = Barcode.SYMBOLOGY_EAN8; break;
	case AZTEC: symbology = Barcode.SYMBOLOGY_AZTEC; break;
	case MAXICODE: symbology = Barcode.SYMBOLOGY_MAXICODE; break;
	case TWO_DIGIT_ADD_ON: symbology = Barcode.SYMBOLOGY_TWO_DIGIT_ADD_ON; break;
	case FIVE_DIGIT_ADD_ON: symbology = Barcode.SYMBOLOGY_FIVE_DIGIT_ADD_ON; break;
	// Reached by any enum value without its own case, so the caller gets SYMBOLOGY_UNKNOWN rather
	// than an unset variable.
	default: symbology = Barcode.SYMBOLOGY_UNKNOWN; break;
	}
	
	return symbology;
	
	}
}
