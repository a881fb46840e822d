/*
 * Evaluates an XPath union as a singly linked chain of UnionExpr nodes, each holding one branch
 * expression in expr and linked through next. The head runs a state machine in nextNode: it drains
 * the branch held in current, then moves current along next, and hands back a node index only when
 * the head's PositionCache accepts it through matchesNode. evaluateNumber, evaluateString and
 * matches drive that iteration inside a context push and pop, then call release so that state,
 * current and the cache go back to their starting values.
 */
package unnamed;

public class UnionExpr extends XPathExpression {
  // VARIABLES
  public XPathExpression expr;
  /**
   * Next branch of the union, or null on the last node of the chain.
   */
  public UnionExpr next;
  /**
   * Branch that nextNode is reading; release, setContextPosition and setContextSize point it back
   * at the head.
   */
  public UnionExpr current;
  /**
   * Stays null until nextNode or evaluateAt needs it; only the head's cache is consulted when
   * iterating.
   */
  public PositionCache cache;
  // 0: initial, 1: iterating the current branch, 2: advance to the next branch, 3: exhausted
  public int state;

  //-------------------------------------------------------------------------
  // CONSTRUCTOR
  //-------------------------------------------------------------------------

  /** Creates a new instance of UnionExpr */
  public UnionExpr(XPathExpression e) {
    expr = e;
    next = null;
    current = this;
    cache = null;
    state = 0;
  }

  //-------------------------------------------------------------------------
  // PUBLIC METHODS
  //-------------------------------------------------------------------------

  @Override
  final public int evaluateAt(int c) {
    int m = expr.evaluateAt(c);
    if (next == null) {
      return m;
    }
    // Rebuilt only when the size from the first branch changes, so repeated calls with the same m
    // keep the cache object.
    if (cache == null || m != cache.capacity) {
      cache = new PositionCache(m);
    }
    UnionExpr o = next;
    // The other branches are evaluated only for their side effects, and their results are ignored;
    // the returned size comes from the first branch alone.
    while (o != null) {
      o.expr.evaluateAt(c);
      o = o.next;
    }
    return m;
  }

  @Override
  final public boolean matches(XPathContext c) {
    c.push();
    int d = c.stack.size;
    boolean b;
    try {
      b = (nextNode(c) != -1);
    } catch (Exception e) {
      b = false;
    }
    // Restores the stack depth saved before iterating, and release resets the state so the next
    // call starts again from the first branch.
    c.stack.size = d;
    release(c);
    c.pop();
    return b;
  }

  @Override
  final public int nextNode(XPathContext con) {
    while (true) {
      switch (state) {
        case 3:
          return -1;
        case 0:
        {
          if (cache == null) {
            cache = new PositionCache();
          }
          //toggle state (don't update on exception!)
          if (current != null) {
            // One push covers the whole branch; it is popped when that branch runs dry, whether in
            // this state or in state 1.
            con.push();
            int m;
            while ((m = current.expr.nextNode(con)) != -1) {
              if (matchesNode(m)) {
                state = 1;
                return m;
              }
            }
            // State 2 moves to the next branch on the next pass of the outer loop.
            state = 2;
            con.pop();
          }
          else {
            state = 3;
          }
        }
        break;
        case 1:
        {
          int m;
          while ((m = current.expr.nextNode(con)) != -1) {
            if (matchesNode(m)) {
              state = 1;
              return m;
            }
          }
          state = 2;
          con.pop();
        }
        break;
        case 2:
        {
          //toggle state (don't update on exception!)
          if ((current = current.next) != null) {
            int m;
            con.push();
            while ((m = current.expr.nextNode(con)) != -1) {
              if (matchesNode(m)) {
                state = 1;
                return m;
              }
            }
            con.pop();
          }
          else {
            state = 3;
          }
        }
        break;
        default:
        throw new XPathEvalException("Invalid state evaluating UnionExpr");
      }
    }
  }

  @Override
  final public double evaluateNumber(XPathContext con) {
    if (!expr.isNodeSet()) {
      return expr.evaluateNumber(con);
    }
    double d = Double.NaN;
    con.push();
    int r = con.stack.size;
    int n, p;
    // Sentinel meaning no node seen yet; the loop keeps the smallest node index across all
    // branches.
    p = 0x7FFFFFFF;
    try {
      while ((n = nextNode(con)) != -1) {
        if (n < p) {
          p = n;
        }
      }
      if (p == 0x7fffffff) {
        p = -1;
      }
      if (p != -1) {
        switch (con.getTokenType(p)) {
          case 0:
          case 13:
          d = con.textToDouble(p);
          break;
          // For token types 7 and 2, the value is read from the token that follows p.
          case 7:
          p++;
          if (p < con.tokenCount || con.getTokenType(p) == 8) {
            d = con.parseDouble(p);
          }
          break;
          case 2:
          p++;
          d = con.parseDouble(p);
          break;
          default:
          d = con.parseDouble(p);
          break;
        }
      }
    }
    catch (Exception e) {
      // Any failure during iteration or conversion yields NaN instead of propagating.
      d = Double.NaN;
    }

    con.stack.size = r;
    release(con);
    con.pop();
    return d;
  }

  @Override
  final public String evaluateString(XPathContext con) {
    if (!expr.isNodeSet()) {
      return expr.evaluateString(con);
    }
    String s = "";
    con.push();
    int r = con.stack.size;
    int n, p;
    // Same lowest-index selection as evaluateNumber; an empty union or an exception leaves the
    // empty string.
    p = 0x7FFFFFFF;
    try {
      while ((n = nextNode(con)) != -1) {
        if (n < p) {
          p = n;
        }
      }
      if (p == 0x7fffffff) {
        p = -1;
      }
      if (p != -1) {
        switch (con.getTokenType(p)) {
          case 0:
          case 13:
          s = con.textToString(p, (short)0);
          break;
          case 7:
          p++;
          s = con.tokenToString(p);
          break;
          case 2:
          p++;
          s = con.tokenToString(p);
          break;
          default:
          s = con.tokenToString(p);
          break;
        }
      }
    }
    catch (Exception e) {
    }

    con.stack.size = r;
    release(con);
    con.pop();
    return s;
  }

  @Override
  final public boolean isNodeSet() {
    return expr.isNodeSet();
  }

  @Override
  final public boolean allNodeSet() {
    UnionExpr a = this;
    while (a != null) {
      if (!a.expr.allNodeSet()) {
        return false;
      }
      a = a.next;
    }
    return true;
  }

  @Override
  final public boolean isNumeric() {
    return expr.isNumeric();
  }

  @Override
  final public boolean isBoolean() {
    return expr.isBoolean();
  }

  @Override
  final public boolean isStatic() {
    return expr.isStatic();
  }

  @Override
  final public void reset() {
    UnionExpr p = this;
    while (p != null) {
      p.expr.reset();
      p = p.next;
    }
  }

  @Override
  final public void optimize() {
    UnionExpr q = this;
    XPathExpression e;
    while (q != null) {
      e = q.expr;
      // Branches that are all node sets and also numeric are wrapped in CachedExpression before
      // being optimized.
      if (e.allNodeSet() && e.isNumeric()) {
        e = new CachedExpression(e);
        q.expr = e;
      }
      q.expr.optimize();
      q = q.next;
    }
  }

  @Override
  final public boolean isPositional() {
    UnionExpr p = this;
    while (p != null) {
      if (p.expr.isPositional()) {
        return true;
      }
      p = p.next;
    }
    return false;
  }

  @Override
  final public void release(XPathContext c) {
    expr.release(c);
    current = this;
    UnionExpr o = next;
    while (o != null) {
      o.expr.release(c);
      o = o.next;
    }
    if (cache != null) {
      cache.clear();
    }
    // Sends the next nextNode call back through state 0, starting again at the head branch with an
    // emptied cache.
    state = 0;
  }

  @Override
  final public void setContextPosition(int pos) {
    current = this;
    expr.setContextPosition(pos);
    UnionExpr n = next;
    while (n != null) {
      n.expr.setContextPosition(pos);
      n = n.next;
    }
  }

  @Override
  final public void setContextSize(int size) {
    current = this;
    expr.setContextSize(size);
    UnionExpr n = next;
    while (n != null) {
      n.expr.setContextSize(size);
      n = n.next;
    }
  }

  final public boolean matchesNode(int x) {
    // Accepts x only when cache.add returns true, so the cache decides which repeated nodes are
    // dropped.
    return cache.add(x);
  }

  @Override
  final public String toString() {
    if (next == null) {
      return expr.toString();
    }
    // Recursion along next joins every branch with " | ".
    return expr.toString() + " | " + next.toString();
  }
}
