package com.brivarel.util;

import java.util.Hashtable;

/**
 * Entity name to character table, for example "amp" maps to "&". Lookup is case-sensitive, so
 * "alpha" and "Alpha" are separate keys for the lower- and upper-case Greek letters. The keys
 * carry no '&' or ';', so callers must strip those before looking up. The table is a public,
 * mutable, synchronized Hashtable filled once when the class loads. Anything added later is
 * visible to every user.
 */
public class EntityMap
{

    public final static Hashtable<String, String> table = new Hashtable<String, String>();
    static
    {
        table.put("amp", "&"); //$NON-NLS-1$
        table.put("apos", "'"); //$NON-NLS-1$ //$NON-NLS-2$
        table.put("gt", ">"); //$NON-NLS-1$
        table.put("lt", "<"); //$NON-NLS-1$
        table.put("quot", "\""); //$NON-NLS-1$ //$NON-NLS-2$
        // "nbsp" maps to the value written here, not to an entity name.
        table.put("nbsp", " "); //$NON-NLS-1$ //$NON-NLS-2$

        table.put("copy", "\u00A9"); //$NON-NLS-1$ //$NON-NLS-2$
        table.put("laquo", "\u00AB"); //$NON-NLS-1$ //$NON-NLS-2$
        table.put("raquo", "\u00BB"); //$NON-NLS-1$ //$NON-NLS-2$
        table.put("reg", "\u00AE"); //$NON-NLS-1$ //$NON-NLS-2$

        table.put("deg", "\u00B0"); //$NON-NLS-1$ //$NON-NLS-2$
        table.put("bull", "\u2022"); //$NON-NLS-1$ //$NON-NLS-2$
        table.put("middot", "\u00B7"); //$NON-NLS-1$ //$NON-NLS-2$

        table.put("alpha", "\u03B1"); //$NON-NLS-1$ //$NON-NLS-2$
        table.put("beta", "\u03B2"); //$NON-NLS-1$ //$NON-NLS-2$
        table.put("gamma", "\u03B3"); //$NON-NLS-1$ //$NON-NLS-2$
        table.put("delta", "\u03B4"); //$NON-NLS-1$ //$NON-NLS-2$
        table.put("epsilon", "\u03B5"); //$NON-NLS-1$ //$NON-NLS-2$
        table.put("zeta", "\u03B6"); //$NON-NLS-1$ //$NON-NLS-2$
        table.put("eta", "\u03B7"); //$NON-NLS-1$ //$NON-NLS-2$
        table.put("theta", "\u03B8"); //$NON-NLS-1$ //$NON-NLS-2$
        table.put("iota", "\u03B9"); //$NON-NLS-1$ //$NON-NLS-2$
        table.put("kappa", "\u03BA"); //$NON-NLS-1$ //$NON-NLS-2$
        table.put("lambda", "\u03BB"); //$NON-NLS-1$ //$NON-NLS-2$
        table.put("mu", "\u03BC"); //$NON-NLS-1$ //$NON-NLS-2$
        table.put("nu", "\u03BD"); //$NON-NLS-1$ //$NON-NLS-2$
        table.put("ksi", "\u03BE"); //$NON-NLS-1$ //$NON-NLS-2$
        table.put("omicron", "\u03BF"); //$NON-NLS-1$ //$NON-NLS-2$
        table.put("pi", "\u03C0"); //$NON-NLS-1$ //$NON-NLS-2$
        table.put("rho", "\u03C1"); //$NON-NLS-1$ //$NON-NLS-2$
        table.put("sigma", "\u03C3"); //$NON-NLS-1$ //$NON-NLS-2$
        table.put("tau", "\u03C4"); //$NON-NLS-1$ //$NON-NLS-2$
        table.put("upsilon", "\u03C5"); //$NON-NLS-1$ //$NON-NLS-2$
        table.put("phi", "\u03C6"); //$NON-NLS-1$ //$NON-NLS-2$
        table.put("chi", "\u03C7"); //$NON-NLS-1$ //$NON-NLS-2$
        table.put("psi", "\u03C8"); //$NON-NLS-1$ //$NON-NLS-2$
        table.put("omega", "\u03C9"); //$NON-NLS-1$ //$NON-NLS-2$
        // Final-form sigma is listed after omega. Insertion order does not matter because
        // Hashtable does not keep order.
        table.put("sigmaf", "\u03C2"); //$NON-NLS-1$ //$NON-NLS-2$

        table.put("Alpha", "\u0391"); //$NON-NLS-1$ //$NON-NLS-2$
        table.put("Beta", "\u0392"); //$NON-NLS-1$ //$NON-NLS-2$
        table.put("Gamma", "\u0393"); //$NON-NLS-1$ //$NON-NLS-2$
        table.put("Delta", "\u0394"); //$NON-NLS-1$ //$NON-NLS-2$
        table.put("Epsilon", "\u0395"); //$NON-NLS-1$ //$NON-NLS-2$
        table.put("Zeta", "\u0396"); //$NON-NLS-1$ //$NON-NLS-2$
        table.put("Eta", "\u0397"); //$NON-NLS-1$ //$NON-NLS-2$
        table.put("Theta", "\u0398"); //$NON-NLS-1$ //$NON-NLS-2$
        table.put("Iota", "\u0399"); //$NON-NLS-1$ //$NON-NLS-2$
        table.put("Kappa", "\u039A"); //$NON-NLS-1$ //$NON-NLS-2$
        table.put("Lambda", "\u039B"); //$NON-NLS-1$ //$NON-NLS-2$
        table.put("Mu", "\u039C"); //$NON-NLS-1$ //$NON-NLS-2$
        table.put("Nu", "\u039D"); //$NON-NLS-1$ //$NON-NLS-2$
        table.put("Ksi", "\u039E"); //$NON-NLS-1$ //$NON-NLS-2$
        table.put("Omicron", "\u039F"); //$NON-NLS-1$ //$NON-NLS-2$
        table.put("Pi", "\u03A0"); //$NON-NLS-1$ //$NON-NLS-2$
        table.put("Rho", "\u03A1"); //$NON-NLS-1$ //$NON-NLS-2$
        table.put("Sigma", "\u03A3"); //$NON-NLS-1$ //$NON-NLS-2$
        table.put("Tau", "\u03A4"); //$NON-NLS-1$ //$NON-NLS-2$
        table.put("Upsilon", "\u03A5"); //$NON-NLS-1$ //$NON-NLS-2$
        table.put("Phi", "\u03A6"); //$NON-NLS-1$ //$NON-NLS-2$
        table.put("Chi", "\u03A7"); //$NON-NLS-1$ //$NON-NLS-2$
        table.put("Psi", "\u03A8"); //$NON-NLS-1$ //$NON-NLS-2$
        table.put("Omega", "\u03A9"); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
