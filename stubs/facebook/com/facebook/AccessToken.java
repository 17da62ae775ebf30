// Stand-in for the Facebook SDK: the token of a successful sign-in; it carries nothing here.
package com.facebook;

public final class AccessToken {
}
