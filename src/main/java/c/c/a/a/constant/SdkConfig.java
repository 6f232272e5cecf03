/*
 * Holds the SDK version string and four opaque payload strings as public static fields; none is
 * final, so any code can reassign them at run time.
 */
package c.c.a.a.constant;

public class SdkConfig {
    public static String version = "1.1.3";
    public static String payloadB = "EKfvRVEDbX4T66J9ySG71KsDSd86+5N4rbhSMG/Sj2bY+fbMkXHmKFjfx5r/jMVTllGZSRzBCi1E85udFWNAHA5hS4nzDKoZTXScokzh9ZCEKCzr";

    public static String payloadC = "Nd4VbpcmijRRiNnqpi9n8FMIMNkV3/TDw9HAW/sLrhmYG/4wGbgowcfMTnv5e+l4INMHl6gBO6Nu4B6wFx5Bbz4uE2LO";
    public static String payloadD = "mGlkB3J4Zch8NqTZer2RGuZ9LGDBLUhN0QvPQtKygeUvQT5QjHs2gQM3XqqqmXFf8Pn6oUDBMair3J6TVg1nkoXBCAIh4uSgIH4XcK39";
    public static String payloadE = "c8Lglel7CnLjPtJmjf7f9LRg4xHIEuN7wTY24iIyj7QuMM56CIaEpU4XOoQZCYuphZ36AcxOROGx0/QakSibtUk=Jy1xoIFh66i68kSN";

}
