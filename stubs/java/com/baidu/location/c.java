// Stand-in for the Baidu location SDK's listener (com.baidu.location.c): gets each fix.
package com.baidu.location;

public interface c
{
	void a(a location);
}
