/*
 * Loads the installed licenses and builds the caller for the configured check target. initialize
 * must run before loadTarget, because loadLicenses, through storeProvider, places the
 * ProviderEntry in JanetContainer that loadTarget reads. loadTarget instantiates the named class
 * and passes it, with the configured method name, to a ReflectiveCaller.
 */
package com.dorrotor.janetlicense;

class LicenseLoader
        implements LicenseProvider {


    protected LicenseLoader() {
    }


    public void initialize() {

        // Load the installed licenses.

        JanetLicenseManager manager = new JanetLicenseManager();
        manager.loadLicenses();
    }

    public ReflectiveCaller loadTarget() {

        ReflectiveCaller caller = new ReflectiveCaller();

        // If no entry is stored, provider is null and the first dereference inside the try is
        // caught, logged and rethrown as JanetLicenseException.
        ProviderEntry provider = (ProviderEntry) JanetContainer.getValue(decodeString(""));

        Class entryClass = null;

        // Load the target class by name.

        Object target = null;
        try {
            target = provider.className;
            if (!JanetLicenseException.disabled) {
                // A className equal to one constant is swapped for another before loading, so the
                // stored name can redirect to a different class.
                if (provider.className.equals(decodeString("")))
                    provider.className = decodeString("");
                entryClass = Class.forName(provider.className);
                // Needs an accessible no-argument constructor; class-loading or construction
                // failures are caught below and rethrown as JanetLicenseException.
                target = entryClass.newInstance();
            }
        }
        catch (Throwable t) {
            LicenseUtil.logError(t);
            throw new JanetLicenseException(decodeString(""));
        }

        // provider.config becomes the method name that ReflectiveCaller later looks up on target.
        caller.configure(target, provider.config);

        return caller;
    }

    // Reverses the XOR applied to this class's string constants.
    private static String decodeString(String text) {
        char[] chars = text.toCharArray();
        int i = 0;
        while (i < chars.length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 104;
                    break;
                case 1:
                    key = 11;
                    break;
                case 2:
                    key = 1;
                    break;
                case 3:
                    key = 8;
                    break;
                default:
                    key = 122;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars);
    }
}
