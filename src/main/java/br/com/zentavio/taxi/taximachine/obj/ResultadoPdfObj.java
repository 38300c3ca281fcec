/*
 * Bundles a PDF-related outcome. The success value goes into the inherited flag, while the error
 * code, exception message and bitmap have no setters and keep the values given to the constructor.
 */
package br.com.zentavio.taxi.taximachine.obj;

import android.graphics.Bitmap;

public class ResultadoPdfObj extends DefaultObj {

	/**
	 * These are the values meant for errorCode. The constructor does not check that the code it
	 * receives is one of them.
	 */
	public static final int ERROR_NONE = 0;
	public static final int ERROR_TOO_MANY_PAGES = 1;
	public static final int ERROR_OTHER = 2;

	private int errorCode;
	private Bitmap bitmap;
	private String exceptionMessage;

    public ResultadoPdfObj(boolean success, int errorCode, String exceptionMessage, Bitmap bitmap){
		setSuccess(success);
    	this.errorCode = errorCode;
    	this.exceptionMessage = exceptionMessage;
    	this.bitmap = bitmap;
    }
    
    public int getErrorCode() {
		return errorCode;
	}
    
    public Bitmap getBitmap() {
		return bitmap;
	}
    
    public String getExceptionMessage() {
		return exceptionMessage;
	}
}
