/*
 * Checks the committed R class against both the packaged resources and an aapt-generated R.java.
 * Every public field of R's nested classes is looked up by its id in Resources, and it must name a
 * resource of the same type and name. The collected name-to-id map is then compared with one
 * parsed by regular expressions from the file named by the aapt.generated.r system property.
 */
package com.brivarel.shop3135.entry;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The committed R.java and the packaged resources agree on every id. */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

    @Test
    public void everyCommittedIdNamesAResourceOfItsTypeAndAaptAgrees() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        TreeMap<String, Integer> committed = new TreeMap<String, Integer>();
        List<String> wrong = new ArrayList<String>();
        for (Class<?> type : R.class.getDeclaredClasses()) {
            for (Field f : type.getFields()) {
                // R's fields are static, so getInt takes null.
                int id = f.getInt(null);
                String name = type.getSimpleName() + "/" + f.getName();
                committed.put(name, id);
                String found = res.getResourceTypeName(id) + "/" + res.getResourceEntryName(id);
                if (!found.equals(name)) {
                    wrong.add(name + " -> " + found);
                }
            }
        }
        // Mismatches are gathered first so that one failure lists them all.
        assertEquals("[]", wrong.toString());

        String gen = new String(Files.readAllBytes(Paths.get(System.getProperty("aapt.generated.r"))), StandardCharsets.UTF_8);
        TreeMap<String, Integer> generated = new TreeMap<String, Integer>();
        // Each match is one nested class: group 1 is its name, and group 2 is its body up to a
        // brace alone on its line; DOTALL lets the body span lines.
        Matcher cls = Pattern.compile("static final class (\\w+) \\{(.*?)\\n\\s*\\}", Pattern.DOTALL).matcher(gen);
        while (cls.find()) {
            Matcher f = Pattern.compile("int (\\w+)=0x(\\w+);").matcher(cls.group(2));
            while (f.find()) {
                // Parsed as a long because a hex id with the top bit set would overflow
                // Integer.parseInt; the cast keeps the same 32 bits.
                generated.put(cls.group(1) + "/" + f.group(1), (int) Long.parseLong(f.group(2), 16));
            }
        }
        TreeMap<String, Integer> differ = new TreeMap<String, Integer>(generated);
        // Removing the committed entries leaves the generated names whose id differs or that R
        // lacks; the size check then catches names found only in R.
        differ.entrySet().removeAll(committed.entrySet());
        assertEquals("{}", differ.toString());
        assertEquals(committed.size(), generated.size());
    }
}
