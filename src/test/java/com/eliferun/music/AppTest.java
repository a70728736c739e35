package com.eliferun.music;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Base of the app's tests. Each test class runs in a fresh JVM (pom.xml), as a process on a device;
 * between the tests of one class the app's lazily made singletons are dropped, so that the next
 * test's application makes them again, and the kept ones forget the receivers they registered.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @After
    public void dropSingletons() throws Exception {
        PlaylistTest.allowTap();
        // Class names come from .java paths, so classes under stubs are dropped too.
        for (String root : new String[]{"src/main/java", "stubs"}) {
            drop(new File(root), "");
        }
    }

    /** A kept receiver was registered on this test's application, which the next test replaces. */
    private static void forgetReceiver(Class<?> c, Object instance) throws Exception {
        for (Field f : c.getDeclaredFields()) {
            // Only a boolean field named registered counts; classes without one are left as they
            // are.
            if (f.getName().equals("registered") && f.getType() == boolean.class) {
                f.setAccessible(true);
                f.setBoolean(instance, false);
            }
        }
    }

    private void drop(File dir, String pkg) throws Exception {
        File[] files = dir.listFiles();
        // null when the directory is missing, as for an absent stubs folder.
        if (files == null) return;
        for (File file : files) {
            String name = file.getName();
            if (file.isDirectory()) {
                drop(file, pkg + name + ".");
            } else if (name.endsWith(".java")) {
                Class<?> c;
                try {
                    // initialize false: loading a class for the walk runs no static initialisers.
                    c = Class.forName(pkg + name.substring(0, name.length() - 5), false, getClass().getClassLoader());
                } catch (ClassNotFoundException | LinkageError e) {
                    continue;
                }
                for (Field f : c.getDeclaredFields()) {
                    int m = f.getModifiers();
                    // A static field of the class's own type is taken as its singleton.
                    if (Modifier.isStatic(m) && f.getType() == c) {
                        f.setAccessible(true);
                        // Non-final ones are nulled so the next getInstance builds anew; final
                        // ones can't be set, so only their receiver flag is cleared.
                        if (!Modifier.isFinal(m)) {
                            f.set(null, null);
                        } else if (f.get(null) != null) {
                            forgetReceiver(c, f.get(null));
                        }
                    }
                }
            }
        }
    }
}
