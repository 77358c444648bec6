package com.dalnedor.android.namirialds;

/**
 * Page rotation.
 */
public class Rotation
{
}
