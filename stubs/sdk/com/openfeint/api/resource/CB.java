// Stand-in for the OpenFeint SDK's callbacks: one type serves every callback parameter.
package com.openfeint.api.resource;

public interface CB {
	void onSuccess();
}
