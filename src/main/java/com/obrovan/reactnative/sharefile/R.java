package com.obrovan.reactnative.sharefile;

public final class R {
    private R() {}
    public static final class xml {
        public static final int file_paths = 2132017152;
        private xml() {}
    }
}
