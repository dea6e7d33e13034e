/*
 * Builds a text string from a set of entries, writing each as its two values joined by a slash,
 * with entries separated by spaces. The constructor renders the injected set once and keeps the
 * result. a() appends a fresh rendering of the provider's current set when that set is not empty.
 * b() describes how a container builds the instance, and access$2100 is the factory that takes the
 * set from the container.
 */
package com.google.firebase.d;

import com.google.firebase.components.n;

import java.util.Iterator;
import java.util.Set;

/**
 *  Joins library names and versions into a space-separated "name/version" string.
 */
public final class b_2 implements g {

  private final String a;
  private final d_2 b;

  b_2(Set<e_2> infos, d_2 infoProvider) {
    this.a = a(infos);
    this.b = infoProvider;
  }

  @Override
  public final String a() {
    Set<e_2> registeredInfos = b.a();

    if (registeredInfos.isEmpty())
      return a;

    return a + ' ' + a(b.a());
  }

  private static String a(Set<e_2> infos) {
    StringBuilder userAgent = new StringBuilder();
    for (Iterator<e_2> iter = infos.iterator(); iter.hasNext(); ) {
      e_2 lib = iter.next();
      userAgent.append(lib.a());
      userAgent.append('/');
      userAgent.append(lib.b());

      // A space goes only between entries, so there is no trailing space, and an empty set gives
      // an empty string.
      if (iter.hasNext())
        userAgent.append(' ');
    }

    return userAgent.toString();
  }

  public static com.google.firebase.components.b_2<g> b() {
    return com.google.firebase.components.b_2.a(g.class)
      .a(new n(e_2.class, 2))
      .a(c_2.a())
      .a();
  }

  static g access$2100(com.google.firebase.components.e_2 container) {
    return new b_2(container.b(e_2.class), d_2.b());
  }
}
