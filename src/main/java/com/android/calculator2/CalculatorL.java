package com.android.calculator2;

import android.app.Activity;

public class CalculatorL extends Activity {
}
