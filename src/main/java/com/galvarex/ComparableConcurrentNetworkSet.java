/*
 * Keeps a HashSet of Network handles behind a one-permit semaphore, so adds, removes, lookups and
 * size reads from different threads run one at a time.
 */
package com.galvarex;

import android.net.Network;

import java.util.HashSet;
import java.util.concurrent.Semaphore;

public class ComparableConcurrentNetworkSet
{

    /**
     * With a single permit this acts as a mutex around each one-call critical section.
     */
    private Semaphore m_lock;
    private HashSet<Network> m_networks;

    public ComparableConcurrentNetworkSet()
    {
        m_networks = new HashSet<Network>();
        m_lock = new Semaphore(1);
    }

    /**
     * Returns false for a network already present, or when the wait for the permit is interrupted.
     */
    public boolean Add(Network network){
        try{
            m_lock.acquire();
            return m_networks.add(network);
        }
        catch(InterruptedException e){}
        finally { m_lock.release(); }

        return false;
    }

    public boolean Remove(Network network){
        try{
            m_lock.acquire();
            return  m_networks.remove(network);
        }
        catch(InterruptedException e){}
        finally { m_lock.release(); }

        return false;
    }

    public boolean Contains(Network other){
        try{
            m_lock.acquire();
            return m_networks.contains(other);
        }
        catch(InterruptedException e){}
        finally { m_lock.release(); }

        return false;
    }

    /**
     * Returns 0 if interrupted while waiting for the permit.
     */
    public int Size(){
        try{
            m_lock.acquire();
            return m_networks.size();
        }
        catch(InterruptedException e){}
        finally { m_lock.release(); }

        return 0;
    }

}
