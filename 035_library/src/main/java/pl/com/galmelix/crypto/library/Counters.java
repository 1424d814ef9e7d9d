/*
 * Holds fourteen process-wide integer counters as static fields: one running total plus thirteen
 * named counters, each with a getter, a setter and an increment. Every named increment also adds
 * one to total, so total counts increments made through any of them plus those made through
 * incrementTotal. Setters write only their own field and never adjust total, so after a set the
 * total no longer matches the sum of the named counters. All state starts at zero and returns to
 * zero through reset or resetAll.
 */
package pl.com.galmelix.crypto.library;

public class Counters
{
	/**
	 * Running count of increments. Each incrementX call adds one here as well as to its own
	 * counter, so from zero, incrementAlpha twice and incrementBeta once leave total at 3.
	 */
	private static int total;
	private static int alpha;
	private static int beta;
	private static int gamma;
	private static int delta;
	private static int epsilon;
	private static int zeta;
	private static int eta;
	private static int theta;
	private static int iota;
	private static int kappa;
	private static int lambda;
	private static int mu;
	private static int nu;

	/**
	 * Sets every counter to zero at class load, the same state that resetAll produces later.
	 */
	static
	{
		total = 0;
		alpha = 0;
		beta = 0;
		gamma = 0;
		delta = 0;
		epsilon = 0;
		zeta = 0;
		eta = 0;
		theta = 0;
		iota = 0;
		kappa = 0;
		lambda = 0;
		mu = 0;
		nu = 0;
	}

	/**
	 * Delegates to resetAll, so both names clear the same fourteen fields.
	 */
	public static void reset()
	{
		resetAll();
	}

	public static void resetAll()
	{
		total = 0;
		alpha = 0;
		beta = 0;
		gamma = 0;
		delta = 0;
		epsilon = 0;
		zeta = 0;
		eta = 0;
		theta = 0;
		iota = 0;
		kappa = 0;
		lambda = 0;
		mu = 0;
		nu = 0;
	}

	public static int getTotal()
	{
		return total;
	}

	/**
	 * Overwrites total alone; later named increments continue counting up from this value.
	 */
	public static void setTotal (final int val)
	{
		total = val;
	}

	/**
	 * Adds to total only and leaves every named counter unchanged.
	 */
	public static void incrementTotal()
	{
		total += 1;
	}

	public static int getAlpha()
	{
		return alpha;
	}

	/**
	 * Like every setter here, it changes only its own field and leaves total unchanged, so setting
	 * alpha to 10 does not add 10 to total.
	 */
	public static void setAlpha (final int val)
	{
		alpha = val;
	}

	/**
	 * Bumps alpha and total together; with Java int arithmetic, either one wraps to
	 * Integer.MIN_VALUE after Integer.MAX_VALUE.
	 */
	public static void incrementAlpha()
	{
		alpha += 1;
		total += 1;
	}

	public static int getBeta()
	{
		return beta;
	}

	public static void setBeta (final int val)
	{
		beta = val;
	}

	public static void incrementBeta()
	{
		beta += 1;
		total += 1;
	}

	public static int getGamma()
	{
		return gamma;
	}

	public static void setGamma (final int val)
	{
		gamma = val;
	}

	public static void incrementGamma()
	{
		gamma += 1;
		total += 1;
	}

	public static int getDelta()
	{
		return delta;
	}

	public static void setDelta (final int val)
	{
		delta = val;
	}

	public static void incrementDelta()
	{
		delta += 1;
		total += 1;
	}

	public static int getEpsilon()
	{
		return epsilon;
	}

	public static void setEpsilon (final int val)
	{
		epsilon = val;
	}

	public static void incrementEpsilon()
	{
		epsilon += 1;
		total += 1;
	}

	public static int getZeta()
	{
		return zeta;
	}

	public static void setZeta (final int val)
	{
		zeta = val;
	}

	public static void incrementZeta()
	{
		zeta += 1;
		total += 1;
	}

	public static int getEta()
	{
		return eta;
	}

	public static void setEta (final int val)
	{
		eta = val;
	}

	public static void incrementEta()
	{
		eta += 1;
		total += 1;
	}

	public static int getTheta()
	{
		return theta;
	}

	public static void setTheta (final int val)
	{
		theta = val;
	}

	public static void incrementTheta()
	{
		theta += 1;
		total += 1;
	}

	public static int getIota()
	{
		return iota;
	}

	public static void setIota (final int val)
	{
		iota = val;
	}

	public static void incrementIota()
	{
		iota += 1;
		total += 1;
	}

	public static int getKappa()
	{
		return kappa;
	}

	public static void setKappa (final int val)
	{
		kappa = val;
	}

	public static void incrementKappa()
	{
		kappa += 1;
		total += 1;
	}

	public static int getLambda()
	{
		return lambda;
	}

	public static void setLambda (final int val)
	{
		lambda = val;
	}

	public static void incrementLambda()
	{
		lambda += 1;
		total += 1;
	}

	public static int getMu()
	{
		return mu;
	}

	public static void setMu (final int val)
	{
		mu = val;
	}

	public static void incrementMu()
	{
		mu += 1;
		total += 1;
	}


	public static int getNu()
	{
		return nu;
	}

	public static void setNu (final int val)
	{
		nu = val;
	}

	public static void incrementNu()
	{
		nu += 1;
		total += 1;
	}


}
