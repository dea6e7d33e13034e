package com.welvelix.common.log;

import ch.qos.logback.core.rolling.SizeAndTimeBasedFNATP;
import ch.qos.logback.core.util.FileSize;

/**
 * Rolls the log file by time and by size; the size is given as text such as "5mb".
 */
public class SizeAndTimeFileNamingPolicy<E> extends SizeAndTimeBasedFNATP<E> {
    public void setMaxFileSize(String maxFileSize) {
        setMaxFileSize(FileSize.valueOf(maxFileSize));
    }
}
