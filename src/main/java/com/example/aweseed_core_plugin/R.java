package com.example.aweseed_core_plugin;

public final class R {
    private R() {}
}
