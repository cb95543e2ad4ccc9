// Stand-in for the Umeng social SDK's RequestType (a plain small replacement, written here).
package com.umeng.socialize.controller;

public enum RequestType {
	SOCIAL
}
