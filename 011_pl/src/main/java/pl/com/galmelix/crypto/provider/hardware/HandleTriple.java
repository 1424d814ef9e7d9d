/*
 * Holds three mutable Long values together with the token manager they belong to; the manager is
 * fixed at construction, while each value can be replaced through its setter.
 */
package pl.com.galmelix.crypto.provider.hardware;

import pl.com.galmelix.crypto.provider.pkcs11.Pkcs11TokenManager;

public class HandleTriple
{
	Long first;
	Long second;
	Long third;

	/**
	 * The argument order differs from the field order: f becomes first, t becomes second and s1
	 * becomes third.
	 */
	HandleTriple(final Pkcs11TokenManager tokenManager, final Long f, final Long t, final Long s1)
	{
		session=tokenManager;
		
		first=f;
		third=s1;
		second=t;
	
	}

	public Long getSecond()
	{
		return second;
	}

	public void setSecond(Long second)
	{
		this.second = second;
	}

	public Long getThird()
	{
		return third;
	}

	public void setThird(Long third)
	{
		this.third = third;
	}

	public Long getFirst()
	{
		return first;
	}

	public void setFirst(Long first)
	{
		this.first = first;
	}

	final Pkcs11TokenManager session;
	
}
