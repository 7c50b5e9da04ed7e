/*
 * Runs once per layout name found in the app sources. For that layout, every class naming it has
 * all of its layouts inflated. The LOOKUPS patterns are then run over that class's text, and each
 * matched id is resolved through R.id and searched for in those views. Field and local types are
 * resolved from declarations and imports in the same text, so the type check needs no compiled
 * class of the user.
 */
package sedi.android.ui;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import ru.dobrimir.driver.R;

/**
 * Inflates every layout the code names against the app theme, then checks each view its users (the classes naming
 * the layout, with their _ViewBinding classes) look up: the id is there and the view has the type the code casts to.
 * The lookups are read from the sources, so the checks follow the code.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
@Config(application = android.app.Application.class) // the app's own start is not needed to inflate
public class LayoutsTest {
    /**
     * Matches an app R.id reference with an optional package prefix. The lookbehind rejects
     * android.R.id, so framework ids are never checked. Example: "ru.dobrimir.driver.R.id.title"
     * yields id "title", while "android.R.id.content" does not match.
     */
    private static final String ID = "(?:[\\w.]*\\.)?(?<!android\\.)R\\.id\\.(?<id>\\w+)";
    /**
     * Group 1 is the layout name; android.R.layout references are skipped by the lookbehind.
     */
    private static final Pattern LAYOUT = Pattern.compile("(?<!android\\.)R\\.layout\\.(\\w+)");
    // Each pattern yields the id (group "id") and, where the code names one, the type (group "t").
    private static final Pattern[] LOOKUPS = {
            Pattern.compile("(?:AsType|castView)\\(\\s*\\w+\\s*,\\s*" + ID + "\\s*,\\s*\"[^\"]*\"\\s*,\\s*(?<t>[\\w.]+)\\.class"),
            Pattern.compile("findViewById<(?<t>[\\w.]+)>\\(\\s*" + ID),
            Pattern.compile("\\(\\s*(?<t>[A-Z]\\w*)\\s*\\)\\s*(?:\\w+\\s*\\.\\s*)*findViewById\\(\\s*" + ID + "\\s*\\)(?!\\s*\\.\\s*findViewById)"),
            Pattern.compile("\\b(?<t>[A-Z]\\w*)\\s+\\w+\\s*=\\s*(?:\\w+\\s*\\.\\s*)*findViewById\\(\\s*" + ID),
            Pattern.compile("\\b(?<f>\\w+)\\s*=\\s*(?:\\w+\\s*\\.\\s*)*findViewById\\(\\s*" + ID),
            Pattern.compile("(?:findViewById|findRequiredView)\\(\\s*(?:\\w+\\s*,\\s*)?" + ID),
    };
    /** Source text by class, each _ViewBinding appended to the class it binds. */
    private static final Map<String, String> SOURCES = readSources();

    /**
     * The TreeSet removes duplicates and sorts the names, so each layout is one run, named after
     * it, in a fixed order.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> layouts() {
        TreeSet<String> names = new TreeSet<>();
        SOURCES.values().forEach(s -> names.addAll(matches(LAYOUT, s)));
        return names.stream().map(n -> new Object[] {n}).collect(Collectors.toList());
    }

    private final String mLayout;

    public LayoutsTest(String layout) {
        mLayout = layout;
    }

    @Test
    public void inflatesWithTheViewsItsUsersLookUp() throws Exception {
        // The activity supplies the context and inflater for every inflation in this run.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).create().get();
        for (Map.Entry<String, String> user : SOURCES.entrySet()) {
            String src = user.getValue();
            // Deduplicated so a class naming a layout twice inflates it only once.
            List<String> layouts = matches(LAYOUT, src).stream().distinct().collect(Collectors.toList());
            if (!layouts.contains(mLayout)) continue;
            // A class naming several layouts may find each view in any of them.
            List<View> roots = new ArrayList<>();
            for (String name : layouts) {
                // A layout name in the sources with no R.layout field throws NoSuchFieldException
                // here and fails the run.
                int res = R.layout.class.getField(name).getInt(null);
                // A throwaway FrameLayout parent lets root layout params resolve, and false keeps
                // the view unattached.
                roots.add(activity.getLayoutInflater().inflate(res, new FrameLayout(activity), false));
            }
            for (Pattern p : LOOKUPS) {
                Matcher m = p.matcher(src);
                // Every pattern scans the whole source, so one lookup can match several patterns,
                // for example a cast form and the generic findViewById form. Each match is checked
                // on its own.
                while (m.find()) {
                    String id = m.group("id"), t = typeName(p, m, src);
                    // With no type known, View.class is used, so only presence really matters.
                    Class<?> type = t == null ? View.class : type(t, src);
                    int res = R.id.class.getField(id).getInt(null);
                    boolean found = false, typed = false;
                    for (View root : roots) {
                        View v = root.findViewById(res);
                        // Both flags are ORed over all roots: the id may be found in one inflated
                        // layout and the right type in another.
                        found |= v != null;
                        typed |= type.isInstance(v);
                    }
                    assertTrue(user.getKey() + " looks up " + id + " in " + layouts, found);
                    assertTrue(user.getKey() + " takes " + id + " as " + type.getSimpleName(), typed);
                }
            }
        }
    }

    /**
     * Patterns with a "t" group give the type directly. Patterns with an "f" group give it through
     * the variable's declaration. Any other pattern yields null.
     */
    private static String typeName(Pattern p, Matcher m, String src) {
        if (p.pattern().contains("(?<t>")) return m.group("t");
        if (!p.pattern().contains("(?<f>")) return null;
        // A field or local assigned without a cast: its declared type.
        String f = m.group("f");
        // Matches a Java declaration such as "TextView a, mTitle;" or "TextView mTitle =", or a
        // Kotlin "val mTitle: TextView". The first such match anywhere in the text decides the
        // type.
        Matcher d = Pattern.compile("\\b([A-Z]\\w*)(?:<[^<>]*>)?\\s+(?:\\w+\\s*,\\s*)*" + f + "\\s*[;,=)]"
                + "|\\b(?:val|var)\\s+" + f + "\\s*:\\s*([A-Z]\\w*)").matcher(src);
        // Group 1 comes from the Java form and group 2 from the Kotlin form. No declaration found
        // means null, so only presence is checked.
        return d.find() ? (d.group(1) != null ? d.group(1) : d.group(2)) : null;
    }

    /**
     * Resolution order: a qualified name first, then an explicit import, then the user's own
     * package, then android.widget, android.view and android.webkit. The first class that loads
     * wins, and none loading throws.
     */
    private static Class<?> type(String name, String src) throws ClassNotFoundException {
        if (name.contains(".")) return Class.forName(name);
        Matcher imp = Pattern.compile("import\\s+([\\w.]+\\." + name + ")\\b").matcher(src);
        if (imp.find()) return Class.forName(imp.group(1));
        Matcher pkg = Pattern.compile("package\\s+([\\w.]+)").matcher(src);
        for (String p : new String[] {pkg.find() ? pkg.group(1) : "", "android.widget", "android.view", "android.webkit"}) {
            try {
                return Class.forName(p + "." + name);
            } catch (ClassNotFoundException ignored) {
            }
        }
        throw new ClassNotFoundException(name);
    }

    /**
     * Returns group 1 of every match in source order, keeping duplicates.
     */
    private static List<String> matches(Pattern p, String s) {
        List<String> out = new ArrayList<>();
        Matcher m = p.matcher(s);
        while (m.find()) out.add(m.group(1));
        return out;
    }

    /**
     * The path is relative to the working directory, so the tests must run from the module root.
     */
    private static Map<String, String> readSources() {
        Map<String, String> out = new TreeMap<>();
        try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
            // Sorting fixes the order in which a class and its bindings are concatenated, so runs
            // are repeatable.
            for (Path f : files.filter(f -> f.toString().matches(".*\\.(java|kt)")).sorted().collect(Collectors.toList())) {
                // "ui/Main$Holder_ViewBinding.java" and "ui/Main.java" both reduce to "ui/Main",
                // so merge appends the binding text to the class text.
                String key = f.toString().replaceAll("(\\$\\w+)?_ViewBinding\\.java$|\\.(java|kt)$", "");
                out.merge(key, new String(Files.readAllBytes(f), StandardCharsets.UTF_8), String::concat);
            }
        } catch (IOException e) {
            // Wrapped unchecked because this runs in a static initializer, which cannot throw
            // IOException.
            throw new IllegalStateException(e);
        }
        return out;
    }
}
