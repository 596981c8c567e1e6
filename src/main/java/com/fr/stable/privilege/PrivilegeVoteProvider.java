package com.fr.stable.privilege;

/**
 * The verdict of a privilege check on a request.
 */
public interface PrivilegeVoteProvider {
}
