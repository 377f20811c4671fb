// Stand-in for the licensing library's callback interface (the library is not served by any registry).
package com.android.vending.licensing;

/**
 * The answers of a licence check: a() allow, b() strange response, c() not licensed, d() network error.
 */
public interface j {
	void a();

	void b();

	void c();

	void d();
}
