package com.sd.quantum.nativelib;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int ic_vpn = 2131230996;
        public static final int vpn_bg = 2131231196;

        private drawable() {
        }
    }

    public static final class xml {
        public static final int network_security_config = 2132017154;

        private xml() {
        }
    }
}
