package com.dalnedor.android.namirialds;

import java.io.InputStream;
import java.util.List;

/**
 * Signer interface for a PDF document.
 * */
public final class DalnedorFEA
{

	/**
	 * Creates the signer for a PDF file.
	 *
	 * @param p_src Path of the source PDF file
	 * @param p_pwd Password of the PDF file.
	 */
	public DalnedorFEA(String p_src, String p_pwd)
	{

	}
	
	/**
	 * Opens the signer from a stream instead of a file path. The password is used as in the path
	 * constructor.
	 */
	public DalnedorFEA(InputStream inputStream, String p_pwd)
	{
		
	}

	/**
	 * Creates a signer with no source document.
	 */
	public DalnedorFEA()
	{

	}

	/**
	 * Closes the signer.
	 */
	public void close()
	{

	}

	/**
	 * Check if the file can be read-accessed.
	 *
	 * @return True if the file can be read-accessed.
	 */
	public boolean canReadFile()
	{
		// Always false here, so callers that gate on read access will skip the document.
		return false;
	}

	/**
	 * Check if the file can be write-accessed.
	 *
	 * @return True if the file can be write-accessed.
	 */
	public boolean canWriteFile()
	{
		return false;
	}

	/**
	 * Get the signature fields which are not signed yet.
	 * NB: this call is blocking, avoid it on the UI thread.
	 *
	 * @return List of empty signature fields.
	 */
	public List<DalnedorFEAData.SignatureFieldEmpty> blockingGetSignatureFieldsEmpty()
	{
		// Returns null rather than an empty list, so check for null before iterating.
		return null;
	}

	/**
	 * Sign a signature field.
	 * NB: this call is blocking too, avoid it on the UI thread.
	 *
	 * @param p_fieldName        Name of the signature field to be signed.
	 * @param p_makeVisible      True if the signature field must be visible in the signed document.
	 * @param p_signatureData    Signature image and signature informations used to sign the field.
	 */
	public boolean blockingSignField(String p_fieldName, boolean p_makeVisible, DalnedorFEAData.SignatureData p_signatureData)
	{
		// Returns true for any field name and signature data, null included.
		return true;
	}

	/**
	 * Get the signature fields which are already signed.
	 * NB: this call is blocking, avoid it on the UI thread.
	 *
	 * @return List of signed signature fields.
	 */
	public List<DalnedorFEAData.SignatureFieldSigned> blockingGetSignatureFieldsSigned()
	{
		// Returns null rather than an empty list, so check for null before iterating.
		return null;
	}
}
