/*
 * The single callback that NativeCaller.OnBack runs in place of its exit question while one is
 * set.
 */
package zenvedex;

/**
 * Unity's back handler, handed in through NativeCaller.SetBackHandle.
 */
public interface IBack {
	void close();
}
