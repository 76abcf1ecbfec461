// Stand-in for the Kernal plate recognition parameters (no engine here reads them).
package com.kernal.plateid;

public class PlateRecognitionParameter {
}
