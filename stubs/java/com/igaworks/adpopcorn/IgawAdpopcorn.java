// Stand-in for the IGAWorks Adpopcorn offerwall: opening it shows nothing.
package com.igaworks.adpopcorn;

import android.content.Context;

public class IgawAdpopcorn {
	public static void openOfferWall(Context context) { }
}
