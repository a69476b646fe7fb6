/*
 * Empty Activity subclass that adds no behaviour of its own.
 */
package com.zs.joindoor;

import android.app.Activity;

public class MyLocation extends Activity{
}
