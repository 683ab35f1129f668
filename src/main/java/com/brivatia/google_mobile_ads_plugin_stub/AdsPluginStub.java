package com.brivatia.google_mobile_ads_plugin_stub;

/**
 *
 * 插件占位
 */
public final class AdsPluginStub {}
