package com.dalvetec.painterfull;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** infinitestudio/R.java states fixed ids: the resource table must give them to the same resources. */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

	@Test
	public void pinnedIdsMatchTheResourceTable() throws Exception {
		int checked = 0;
		for (Class<?> type : com.dalvetec.infinitestudio.R.class.getClasses()) {
			Class<?> generated;
			try {
				generated = Class.forName("com.dalvetec.painterfull.R$" + type.getSimpleName());
			} catch (ClassNotFoundException e) {
				continue;
			}
			for (Field f : type.getFields()) {
				if (f.getType() != int.class || type.getSimpleName().equals("styleable")) continue;
				Field g;
				try {
					g = generated.getField(f.getName());
				} catch (NoSuchFieldException e) {
					// TranslationManager reads every R.string field, so each needs a resource
					if (type.getSimpleName().equals("string")) throw new AssertionError("no resource for string." + f.getName());
					continue; // other types: named in R.java but used by no code, so not in the table
				}
				assertEquals(type.getSimpleName() + "." + f.getName(), f.getInt(null), g.getInt(null));
				String name = RuntimeEnvironment.getApplication().getResources().getResourceEntryName(f.getInt(null));
				assertEquals(f.getName(), name);
				checked++;
			}
		}
		assertEquals(true, checked > 100);
	}
}
