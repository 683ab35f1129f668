/*
 * Empty final class in the purchase utilities package, holding nothing.
 */
package com.example.in_app_purchase_utils;

public final class InAppPurchaseStub {}
