package com.sky.and.mania.acts.common;

import android.app.Activity;

/**
 * TEMPORARY stand-in for the first-commit profile screen (src/main/java/.../OneMemberView.java, still
 * excluded in pom.xml because it needs the board screens). The 1:1 chat screens start it by class
 * with TAR_SEQ and MODE; whoever brings the real screen into the build deletes this file. It sits
 * outside its package folder so that pom.xml's exclude of the real file does not exclude it too.
 */
public class OneMemberView extends Activity {
}
