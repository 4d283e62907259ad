package com.dorrotor.janet.genjava;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Implementation of FileFilter used for filtering on a set of extensions
 */
class ExtensionFileFilter extends FileFilter {
	String description;
	String[] extensions;

	public ExtensionFileFilter(String[] extensions, String description) {
		this.extensions = new String[extensions.length];
		for (int i = 0; i < extensions.length; i++) {
			this.extensions[i] = extensions[i].toLowerCase();
		}
		this.description = description == null ? (extensions[0] + decodeString("")) : description;
	}

	// returns the description of this filter.
	public String getDescription() {
		return description;
	}
	
	// return true for directories and files with one of the requested extensions.
	public boolean accept(File file) {
		if (file.isDirectory()) {
			return true;
		}
		String name = file.getName().toLowerCase();
		int index =  (extensions.length - 1);
		for (int i = index; i >= 0; i--) {
			boolean s = name.endsWith(extensions[i]);
			if (s)
				return true;
		}
		return false;
	}
	
    // XOR-decodes an obfuscated string literal
    private static String decodeString(String s) {
        char chars[] = s.toCharArray();
        int i = 0;
        while (i < chars.length) {
        chars[i] ^= (i % 5 == 0 ? 105:i % 5 == 1 ? 47:i % 5 == 2 ? 50:i % 5 == 3 ? 98:40) ;
        i++;
        }
        return new String(chars);
    }

}
