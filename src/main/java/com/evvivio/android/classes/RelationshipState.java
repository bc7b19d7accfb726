/*
 * Eight follow, block and related states, held as enum constants.
 */
package com.evvivio.android.classes;

public enum RelationshipState
{
    DO_FOLLOW,ME_FOLLOW,HER_FOLLOW,FOLLOWING,ME_BLOCKED,HER_BLOCKED,BOTH_BLOCKED,FOR_ME
}
