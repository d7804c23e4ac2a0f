// Stand-in for the host server's AllRolesMatched: the roles a REST method requires, all of them.
package com.me.eafw.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.annotation.security.RolesAllowed;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface AllRolesMatched {
    RolesAllowed value();
}
