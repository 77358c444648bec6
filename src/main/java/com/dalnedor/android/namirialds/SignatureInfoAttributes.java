package com.dalnedor.android.namirialds;

/**
 * Signature informations attributes.
 */
public class SignatureInfoAttributes
{
}
