package com.brivatia.commonfunction.common_function;

public final class R {
  public static final class xml {
    public static int xmlResourceId = 2131886082;
  }
}
