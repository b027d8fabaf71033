/*
 * Scans every Java file under src/main/java for uses of each holder class's fields, then checks
 * every field found against the app's resources and R. For each name, the resource's type and
 * entry must equal the holder's type and the field name, and R's field of that name must hold the
 * same id. At least one field must be checked, so a scan that finds nothing fails instead of
 * passing empty.
 */
package com.peltadex.android.horizoncalllibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The numeric id holders and R must agree: every holder field that the code reads names a
 * resource of that name and type, under the same id in R.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

	/**
	 * Each row pairs a holder class with the resource type of its ids, which is also the name of
	 * the R inner class; adding a holder needs a row here.
	 */
	private static final Object[][] HOLDERS = {
		{StringResourceIds.class, "string"}, {DrawableIds.class, "drawable"}, {MipmapRes.class, "mipmap"},
		{ColorResources.class, "color"}, {BooleanIds.class, "bool"}, {AnimationIds.class, "anim"},
		{AnimatorIds.class, "animator"}, {RawRes.class, "raw"}, {IntegerResources.class, "integer"},
		{DimenResources.class, "dimen"}, {MenuResources.class, "menu"},
	};

	@Test
	public void everyHolderIdTheCodeReadsResolvesToItsName() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		List<Path> sources;
		// The path is relative, so sources are found only when the test runs with the module
		// folder as its working directory.
		try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
			sources = files.filter(p -> p.toString().endsWith(".java")).collect(Collectors.toList());
		}
		int checked = 0;
		for (Object[] holder : HOLDERS) {
			Class<?> holderClass = (Class<?>) holder[0];
			String type = (String) holder[1];
			// Loads the nested class for the type, for example R$string, whose fields are compared
			// with the holder's fields.
			Class<?> rType = Class.forName(R.class.getName() + "$" + type);
			for (String name : namesRead(sources, holderClass.getSimpleName())) {
				// getField sees only public fields, so a name matched in source that is not a
				// public field of the holder throws and fails the test.
				int id = holderClass.getField(name).getInt(null);
				String where = holderClass.getSimpleName() + "." + name;
				String found;
				try {
					// An id that the resources do not know becomes "nothing", so the assertion
					// reports it as a mismatch instead of ending in an exception.
					found = res.getResourceTypeName(id) + "/" + res.getResourceEntryName(id);
				} catch (Resources.NotFoundException e) {
					found = "nothing";
				}
				assertEquals(where, type + "/" + name, found);
				assertEquals(where, rType.getField(name).getInt(null), id);
				checked++;
			}
		}
		assertTrue("no holder field read found", checked > 0);
	}

	/** The fields of a holder that files other than the holder itself read. */
	private static TreeSet<String> namesRead(List<Path> sources, String holder) throws IOException {
		// The \b keeps a longer class name that ends in the holder's name from matching, and group
		// 1 is the word after the dot.
		Pattern use = Pattern.compile("\\b" + holder + "\\.(\\w+)");
		// A TreeSet drops repeated uses and sorts the names, so each field is checked once and
		// always in the same order.
		TreeSet<String> names = new TreeSet<>();
		for (Path source : sources) {
			if (source.getFileName().toString().equals(holder + ".java")) {
				continue;
			}
			Matcher m = use.matcher(new String(Files.readAllBytes(source), StandardCharsets.UTF_8));
			while (m.find()) {
				names.add(m.group(1));
			}
		}
		return names;
	}
}
