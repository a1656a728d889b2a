/*
 * Single-method unit of work that runs to completion and returns a result.
 */
package guard;

/** Satu bagian kerja yang dijalankan utuh dan mengembalikan hasilnya. */
public interface GuardedSection {
    Object execute();
}
