package com.sky.and.mania.acts.cas;

import android.app.Activity;

/**
 * TEMPORARY stand-in for the first-commit gift screen (src/main/java/.../cas/PstGive.java, still
 * excluded in pom.xml: it belongs to the hearts and points screens). NmcDlg starts it by class with
 * TAR_SEQ and NMC_SEQ; whoever brings the real screen into the build deletes this file.
 */
public class PstGive extends Activity {
}
