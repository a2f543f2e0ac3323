#include <cstdio>
#include "Calc.h"

double Calc::pi(int steps) {
    double h = 1.0 / steps, sum = 0;
    for (int i = 0; i < steps; i++) {
        double x = (i + 0.5) * h;
        sum += 4 / (1 + x * x);
    }
    return sum * h;
}

int main() {
    std::printf("%.6f\n", Calc().pi(1000000));
}
