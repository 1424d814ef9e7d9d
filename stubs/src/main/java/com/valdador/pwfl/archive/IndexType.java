package com.valdador.pwfl.archive;

import java.sql.Date;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

/**
 * Stand-in for the workflow platform's index value types (host of 013_esignature). parse turns
 * index text into the value the archive stores: dates as UTC midnight, date-times in the JVM's
 * zone as "yyyy-MM-dd HH:mm:ss".
 */
public enum IndexType {
    STRING, INTEGER, DOUBLE, DATE, DATETIME, BOOLEAN;

    public Object parse(String text) {
        switch (this) {
            case INTEGER:
                return Long.valueOf(text.trim());
            case DOUBLE:
                return Double.valueOf(text.trim());
            case DATE:
                return new Date(LocalDate.parse(text.trim()).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli());
            case DATETIME:
                return Timestamp.valueOf(LocalDateTime.parse(text.trim(), DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
            case BOOLEAN:
                return Boolean.valueOf(text.trim());
            default:
                return text;
        }
    }
}
