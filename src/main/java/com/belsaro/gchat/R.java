package com.belsaro.gchat;

public final class R {
    private R() {}
}
