package unnamed;

public class PolynomialRoots
{
  private float[] polynomialCoefficients = new float[42];

  /**
   * Evaluates the series given by the coefficients at x = angle, using the
   * Chebyshev recurrence over degree/2 terms.
   */
  public static final float evaluate(float[] coefficients, float angle,int degree) {
    // Only degree/2 terms are used; degree must be at least 2 or cosineTable[1] is out of range.
    int halfNumberOfTerms = degree>>1;
    float[] cosineTable = new float[halfNumberOfTerms+1];
    cosineTable[0] = 1;
    cosineTable[1] = angle;
    float evaluation = coefficients[halfNumberOfTerms]
        + coefficients[halfNumberOfTerms-1]*angle;

    float cosine2 = 2*angle;

    for(int i=2;i<=halfNumberOfTerms;++i)
    {
      // Chebyshev recurrence T(i) = 2x*T(i-1) - T(i-2), with T(0)=1 and T(1)=x.
      cosineTable[i]=cosine2*cosineTable[i-1]-cosineTable[i-2];
      evaluation+=coefficients[halfNumberOfTerms-i]*cosineTable[i];
    }
    return evaluation;
  }

  /**
   * Finds the roots of the two polynomials built from the sums and differences
   * of symmetric coefficients, stepping down from 1 and refining each sign
   * change by bisection.
   *
   * @return Number of roots found.
   */
  public static int findRoots
  (float[] cosCoefficients, int degree, float[] result, int maxIterations, float deltaAngle)
  {
    float angle = 0;
    int root = 0;
    float x0 = 0;
    int depthMax = 1;

    int halfNumberOfTerms = degree/2;
    float[] qCoefficients = new float[halfNumberOfTerms+1];
    float[] pCoefficients = new float[halfNumberOfTerms+1];
    int q0=0;int p0=0;
    // indices of the previous entries, one step behind q0 and p0
    int qPrev=q0;int pPrev=p0;
    pCoefficients[p0++]=1;

    qCoefficients[q0++]=1;
    for(int i=1;i<=halfNumberOfTerms;++i)
    {
      // Sum and difference polynomials from symmetric coefficients; the running terms carry over
      // the previous entry, so entries must be filled in index order.
      pCoefficients[p0++]=cosCoefficients[i]+cosCoefficients[degree+1-i]-pCoefficients[pPrev++];
      qCoefficients[q0++]=cosCoefficients[i]-cosCoefficients[degree+1-i]+qCoefficients[qPrev++];
    }

    for(int i=0,j=0,i1=0;i1<halfNumberOfTerms;++i1)
    {
      pCoefficients[i]=2*pCoefficients[i];
      qCoefficients[j]=2*qCoefficients[j];
      i++;
      j++;
    }
    float x1 = 1;
    // Even k searches the p polynomial and odd k the q one, so their roots interleave.
    for (int k=0;k<degree;++k) {
      float[] coeffs;
      if (k%2!=0)
        coeffs = qCoefficients;
      else
        coeffs = pCoefficients;
      float y0 = evaluate(coeffs,x1,degree);
      int choose = 1;
      // Steps left from x1 until a sign change is found or x passes -1; each search starts at the
      // previous root.
      while(choose==1&&x0>=-1)
      {
        // Steps are smaller near x = ±1 and halved near a zero, to avoid stepping over close
        // roots.
        float granularity = (float) (deltaAngle*(1-0.9*x1*x1));
        if (Math.abs(y0)<0.2)
          granularity = (float) (granularity*(1-0.5));
        x0 = x1-granularity;
        float y1 = evaluate(coeffs,x0,degree);
        float yLeft=y1;float xLeft=x0;
        if (yLeft*y0<0)
        {
          root++;
          float yRight = y0;
          // Bisection runs maxIterations+1 times, each halving the bracket.
          for(int i1=0;i1<=maxIterations;++i1)
          {
            angle = (float) ((x1+x0)/2.0);
            float yAngle = evaluate(coeffs,angle,degree);
            if (yAngle*y0>0){
              y0=yAngle;
              x1=angle;
            } else {
              yRight=yAngle;
              x0=angle;
            }
          }
          result[k]=angle;
          x1=angle;
          choose=0;
        } else {
          y0=yLeft;
          x1=xLeft;
        }
      }
    }
    return root;
  }


  /**
   * @param b the input buffer containing the polynomial coefficients
   * @param a the output buffer, receiving terms+1 computed coefficients
   * @param terms the number of _terms_ in the input array of coefficients.
   */
  public void transform(float[] b, float[] a, int terms) {
    // Uses four state slots per half term plus two trailing ones; the 42-entry array bounds terms
    // to about 18.
    int endOfT=0;
    int halfTerms = terms/2;
    for(int i=0;i<4*halfTerms+2;++i) {
      polynomialCoefficients[i]=0;
    }
    float tl=1,tll=1,gh=0,h=0;
    for(int i=0;i<=terms;++i) {
      int t0=0;
      for(int j=0;j<halfTerms;++j) {
        int t1=j*4;
        int t2=t1+1;
        int t3=t2+1;
        endOfT=t3+1;
        gh=tl-2*b[t0]*polynomialCoefficients[t1]+polynomialCoefficients[t2];
        h=tll-2*b[t0+1]*polynomialCoefficients[t3]+polynomialCoefficients[endOfT];
        polynomialCoefficients[t2]=polynomialCoefficients[t1];
        polynomialCoefficients[endOfT]=polynomialCoefficients[t3];
        polynomialCoefficients[t1]=tl;
        polynomialCoefficients[t3]=tll;
        tl=gh;
        tll=h;
        t0=t0+2;
      }
      a[i]=0.5f*(tl+polynomialCoefficients[endOfT+1]+(tll-polynomialCoefficients[endOfT+2]));
      polynomialCoefficients[endOfT+1]=tl;
      polynomialCoefficients[endOfT+2]=tll;
      tl=tll=0;
    }
  }

  /**
   * Keeps the values inside (0, pi) and at least delta apart.
   *
   * @param values values to adjust in place
   * @param terms number of terms in the values array
   * @param delta compare values to this delta
   */
  public static void enforceSpacing(float[] values, int terms, float delta) {
    if (values[0] < delta)
      values[0]=delta;
    // Upper bound is pi minus delta, keeping the last value below pi.
    if (values[terms-1]>3.141592653f-delta)
      values[terms-1]=3.141592653f-delta;
    for(int i=1;i<terms-1;++i)
    {
      if (values[i]<values[i-1]+delta)
        values[i]=values[i-1]+delta;
      // When too close to the next value, moves halfway toward the allowed limit rather than all
      // the way.
      if (values[i]>values[i+1]-delta)
        values[i]=0.5f*(values[i]+values[i+1]-delta);
    }
  }
}
