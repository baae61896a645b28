// Stand-in for the ad-consent library (UMP): the error type its callbacks carry.
package com.google.android.ump;

public class FormError {
}
