// Stand-in for xUtils 2's BitmapDisplayConfig: only passed to load callbacks; carries no settings here.
package com.lidroid.xutils.bitmap;

public class BitmapDisplayConfig {
}
