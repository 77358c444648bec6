package com.dalnedor.android;

/**
 * Resource class of the sdk.
 * */
public final class R
{
    private R() {}
}
