/*
 * Declares an empty final class that holds no state or logic.
 */
package com.example.aweseed_flutter;

public final class UnusedStubE {}
