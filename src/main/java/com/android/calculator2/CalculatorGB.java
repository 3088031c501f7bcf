package com.android.calculator2;

/**
 * The calculator started below API 21: the same screen as CalculatorL.
 */
public class CalculatorGB extends CalculatorL {
}
