package com.brivatia.accelerate.aweseed_accelerate_plugin;

public final class R {
  private R() {}
}
