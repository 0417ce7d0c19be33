/*
 * Integer codes for eighteen languages, numbered 0 through 17 with no gaps; English and American
 * English have separate codes.
 */
package com.lannolor.common;

public interface IShared {

    /**
     * Interface fields are implicitly public static final, so these are compile-time constants
     * copied into each class that uses them; changing a value needs those classes recompiled.
     */
    public final int  POLISH                 = 0;
    
    public final int  GERMAN                 = 1;
    
    public final int  CZECH                  = 2;
    
    public final int  AMERICAN_ENGLISH       = 3;
    
    public final int  ITALIAN                = 4;
    
    public final int  SPANISH                = 5;
    
    public final int  SIMPIFIED_CHINESE      = 6;
     
    public final int  ENGLISH                = 7;
    
    public final int  ARABIC                 = 8;
    
    public final int  FRENCH                 = 9;
    
    public final int  TURKISH                = 10;
     
    public final int  RUSSIAN                = 11;
    
    public final int  TRADITIONAL_CHINESE    = 12;
    
    public final int  DUTCH                  = 13;
    
    public final int  PORTUGUESE             = 14;
     
    public final int  VIETNAMESE             = 15;
    
    public final int  INDONESIAN             = 16;
    
    public final int  MALAY                  = 17;
    
}
