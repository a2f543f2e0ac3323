#ifndef CALC_H
#define CALC_H

// Klasa z metodą do obliczenia: przybliżenie liczby pi całką z 4/(1+x^2) na [0,1]
class Calc {
public:
    double pi(int steps);
};

#endif
