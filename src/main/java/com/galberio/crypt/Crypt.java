/*
 * Declares a class with no members but a static initializer, which builds a local array of 33
 * short strings when the class is first loaded.
 */
package com.galberio.crypt;

public class Crypt {

    public Crypt() {
    }
    
    static
    {
        String sm[] = {
            "el", "eld", "tir", "nef", "eth", "ith", "tal", "ral", "ort", "thul", "amn", "sol", 
            "shael", "dol", "hel", "io", "lum", "ko", "fal", "lem", "pul", "um", "mal", "ist", 
            "gul", "vex", "ohm", "lo", "sur", "ber", "jah", "cham", "zod"
        };
    }
}
