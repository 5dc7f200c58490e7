/*
 * Reads the player's profile from two Blu-ray player status registers and a few system properties,
 * and caches the results in static fields that the static query methods answer from. init() must
 * run before any query. Until it does, profileCode stays -1, so each profile-based query takes its
 * default branch and returns false, -1 or {0,0,0}. Register 31 supplies a 4-bit profile code in
 * bits 16–19 and a profile-5 flag in bit 20. Bit 5 of register 24 gates stereo support, and the
 * other flags come from exact string matches on system properties.
 */
package com.draratro.bdjstack.core;

import org.bluray.system.RegisterAccess;

public class SysProfile {
    // -------------------------------------------------
    // CTs - modify values based on BD Profile specs.
    // -------------------------------------------------

    // BD-Profile # - used to define behavior of profile specs.    
    private final static int SONY_PROFILE_UNDEFINED = -1;
    private final static int SONY_PROFILE_PROFILE1   = 1;
    /**
     * Register code 3 is reported as profile 2 or profile 5 depending on the profile-5 bit, and it
     * is the only code that enables network, AACS online and stereo.
     */
    private final static int SONY_PROFILE_PROFILE4   = 3;

    // System Property name values used during check.
    // ----  all capital letters
    // ----- example: Yes = YES and no = NO ...
    private final static String SONY_BLURAY_EVENTEXTENSION_ON = "YES";
    private final static String SONY_BLURAY_FULLSCREEN_SD_ON = "YES";



    // Bit reference in HDMV PSR.31
    private final static int PSR31_PROFILE_BIT     = 16; 
    /**
     * Keeps four bits, so the code ranges over 0–15, but only 0, 1 and 3 are recognised by the
     * switches below.
     */
    private final static int PSR31_PROFILE_MASK    = 0xf;
    private final static int PSR31_PROFILE5_BIT    = 20;
    private final static int PSR31_PROFILE5_MASK   = 0x1;
    private final static int PSR24_BIT             = 5;
    private final static int PSR24_MASK            = 0x1;


    /**
     * -1 means the registers have not been read yet; init reads them only while this holds,
     * whereas it re-reads the properties on every call.
     */
    private static int profileCode = SONY_PROFILE_UNDEFINED;
    private static boolean bluray_event_extension = false;
    private static boolean network_permission = true;
    private static boolean hasDefaultPlayList = false;
    private static int profile5 = 0;
    private static boolean stereoBDJCapable = false;
    private static boolean fullScreenSD = false;
    private static String discname = null;
    private static boolean isBDROM = true;
    private static boolean isCDC10 = false;
    public static int storageLevel = 1;

    private SysProfile() {
    }
    
    public static synchronized void init() {
    	try {
    		// A runtime that lacks java.lang.AssertionError is treated as CDC 1.0; the lookup only
    		// probes whether the class exists.
    		Class.forName("java.lang.AssertionError");
    		isCDC10 = false;
    	} catch(ClassNotFoundException e) {
    		isCDC10 = true;    		
    	}

        if (profileCode == SONY_PROFILE_UNDEFINED) {
            int psr31 = RegisterAccess.getInstance().getPSR(31);
            // Example: psr31 = 0x00130000 gives (0x13 & 0xf) = 3 here and ((0x1 & 0x1) = 1) for
            // profile5 below, so getProfile returns 5.
            profileCode = (psr31 >> PSR31_PROFILE_BIT) & PSR31_PROFILE_MASK;
            profile5 = (psr31 >> PSR31_PROFILE5_BIT) & PSR31_PROFILE5_MASK;
        }
        bluray_event_extension = SONY_BLURAY_EVENTEXTENSION_ON.equals(System.getProperty("bluray.event.extension"));
        // An absent property defaults to "true", so network permission is granted unless the
        // property holds some other string; the flag at 63 instead defaults to false.
        network_permission = "true".equals(System.getProperty("sony.network.permission", "true"));
        hasDefaultPlayList = "true".equals(System.getProperty("sony.hasDefaultPlayList", "false"));
        // Must follow the register read above, because getProfile depends on profileCode and
        // profile5; e.g. psr24 = 0x20 gives (0x20 & 0x20) == 0x20, which is true.
        stereoBDJCapable = 
        	getProfile() == 5 && (RegisterAccess.getInstance().getPSR(24) & (0x1<<PSR24_BIT)) == (PSR24_MASK<<PSR24_BIT);
        
        fullScreenSD = (SONY_BLURAY_FULLSCREEN_SD_ON.equals(System.getProperty("bluray.video.fullscreenSD")));
        discname = System.getProperty("sony.discname");
        // Only the exact string "true" keeps this set, so an absent property clears the initial
        // true.
        isBDROM = "true".equals(System.getProperty("sony.disctype.bdrom"));
    }
    
    public static boolean supportsTrickPlay() {
    	// A null discname, whether before init or with the property unset, yields true.
    	return !"JTD800".equals(discname); 
    }
    
    public static boolean usesJSSEforCDC10() {
    	// Needs a CDC 1.0 runtime plus either that disc name or a disc that is not BD-ROM.
    	return ("JTD800".equals(discname) || !isBDROM) && isCDC10;
    }

    //-------------------------------------
    // Profile type e.g. profile1/2
    //-------------------------------------
    
    public static int getProfile() {
        switch(profileCode) {
            // Code 0 is reported as profile 1, yet getVersion gives it {1,0,0}, and the feature
            // switches below return false for it.
            case 0:
            case SysProfile.SONY_PROFILE_PROFILE1:
                return (1);
            case SONY_PROFILE_PROFILE4:
            	// the profile5 bit selects profile 5, otherwise profile 2
            	return profile5 == 0 ? 2 : 5;
            default:
            	return -1;
        }
    }
    
    //-------------------------------------
    // Profile-specific version
    // e.g. 0.0/1.0/1.1
    // return code is an array of major, minor, versions
    // PROFILE4's version, however, is (1,0,0).
    //-------------------------------------
    public static int[] getVersion() {
        switch(profileCode) {
            case SysProfile.SONY_PROFILE_PROFILE1:
                return new int[] {1,1,0};
            case 0:
            case SONY_PROFILE_PROFILE4:
            	return new int[] {1,0,0};
            default:
            	return new int[] {0,0,0};
        }
    }
    
    //-------------------------------------
    // Does the Profile support PIP ...
    //-------------------------------------
    public static boolean supportsSecondaryStream() {
        switch(profileCode) {
            case SysProfile.SONY_PROFILE_PROFILE1:
                return (true);
            case SONY_PROFILE_PROFILE4:
            	return (true);
            default:
                return (false);
        }
    }

    //-------------------------------------
    // Does the Profile support VFS ...
    //-------------------------------------
    public static boolean supportsVFS() {
        switch(profileCode) {
            case SysProfile.SONY_PROFILE_PROFILE1:
                return (true);
            case SONY_PROFILE_PROFILE4:
            	return (true);
            default:
                return (false);
        }
    }

    //-------------------------------------
    // Does the profile support network acess...
    //-------------------------------------
    public static boolean supportsNetworkAccess() {
        switch(profileCode) {
            case SONY_PROFILE_PROFILE4:
            	// Both conditions apply: profile code 3 and the permission property set during
            	// init.
            	return (network_permission);
            default:
                return (false);
        }
    }

    //-------------------------------------
    // Does the profile support new background ...
    //-------------------------------------
    public static boolean supportsNewBgImg() {
        return (false);
    }

    //-------------------------------------
    //  new bluray extension function ...
    //-------------------------------------
    public static boolean supportsEventExtension() {
        return (bluray_event_extension);
    }

    //-------------------------------------
    // new permission function ...
    //-------------------------------------
    public static boolean supportsNewPermission() {
        return (true);
    }
    
    //-------------------------------------
    // AACS ONLINE for Profile4 
    //-------------------------------------
    public static boolean supportsAACSOnline() {
        switch(profileCode) {
        case SONY_PROFILE_PROFILE4:
        	return (true);
        default:
            return (false);
        }    	
    }

    //-------------------------------------
    // PROFILE 5, stereo BDJ
    //-------------------------------------
    public static boolean supportsStereoBDJ() {
    	switch(profileCode) {
    	case SONY_PROFILE_PROFILE4:
    		// The profile-5 bit and register 24 bit 5 are both required, and both are read during
    		// init.
    		return profile5 == 1 && stereoBDJCapable;
    	default:
    		return false;
    	}    	
    }
    
    //-------------------------------------
    // Support full screen SD
    //-------------------------------------
    public static boolean supportsFullScreenSD() {
        return (fullScreenSD);
    }
    
    //-------------------------------------
    // Default playlist exists
    //-------------------------------------
    public static boolean hasDefaultPlayList() {
        return (hasDefaultPlayList);
    }
    
    public static boolean isCDC10() {
        return (isCDC10);
    }
}
