package com.dalnedor.android.namirialds;

import java.util.Calendar;

/**
 * Utility class, holding signature data and signature placeholder definition
 * */
public class DalnedorFEAData
{

	/**
	 * Signature fields parameters.
	 */
	public static class SignatureFieldEmpty
	{
		/**
		 * Page where the signature field is located.
		 */
		public int page;
		/**
		 * Name of the signature field.
		 */
		public String name;
		/**
		 * Description of the signature field.
		 */
		public String description;
		/**
		 * Horizontal coordinate of the signature field in the PDF document.
		 */
		public float x;
		/**
		 * Vertical coordinate of the signature field in the PDF document.
		 */
		public float y;
		/**
		 * Width of the signature field.
		 */
		public float width;
		/**
		 * Height of the signature field.
		 */
		public float height;
		/**
		 * Required field.
		 */
		public boolean required;
	}

	/**
	 * Signed signature fields parameters.
	 */
	public static class SignatureFieldSigned
	{
		/**
		 * Page where the signature field is located.
		 */
		public int page;
		/**
		 * Name of the signature field.
		 */
		public String name;
		/**
		 * Date of signature
		 */
		public Calendar date;
	}

	/**
	 * Parameters of signature data images.
	 */
	public static class SignatureData
	{

		/**
		 * Set the color of the ink used to draw the signature image.
		 *
		 * @param p_color     Color java android
		 */
		public void setInkColor( int p_color)
		{

		}
		/**
		 * Set signature informations used to sign the signature field.
		 *
		 * @param p_signatureInfoAttr Signature informations attributes.
		 * @see SignatureInfoAttributes
		 */
		public void setSignatureInfoAttributes( SignatureInfoAttributes p_signatureInfoAttr)
		{

		}

	}
}
